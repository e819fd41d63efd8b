/* Stand-in for Unity's UnityPlayerActivity (the Unity engine isn't served by any registry): a plain Activity with no engine behind it. */
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
