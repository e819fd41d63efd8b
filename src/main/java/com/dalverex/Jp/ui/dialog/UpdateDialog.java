/*
 * Prompts the user to update the game, with a forced mode that removes the cancel path. The
 * setters store values that createContentView and update read, so they have to be called before
 * the content view is built and the button tapped. update either opens the package URL in a viewer
 * or, when an app id is set, hands over to TapV4Helper.
 */
package com.dalverex.Jp.ui.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalverex.Jp.utils.AnimationUtil;
import com.dalverex.Jp.utils.ResUtil;
import com.dalverex.Jp.utils.helper.TapV4Helper;

public class UpdateDialog extends BaseDialog {
    private boolean force = false;
    private String tapAppId = "";
    private String content = "";
    private String packageUrl = "";

    public UpdateDialog(Activity activity) {
        super(activity);
    }

    @Override
    public View createContentView() {
        LinearLayout layout = new LinearLayout(getActivity());
        LayoutInflater.from(getActivity()).inflate(ResUtil.getLayoutId(getActivity(), "hg_dialog_update"), layout);

        // An empty content keeps whatever text the layout defines.
        if (!content.equals("")) {
            TextView tvContent = layout.findViewById(ResUtil.getId(getActivity(), "id", "update_content"));
            tvContent.setText(content);
        }

        TextView okView = layout.findViewById(ResUtil.getId(getActivity(), "id", "update_ok"));
        TextView cancelView = layout.findViewById(ResUtil.getId(getActivity(), "id", "update_cancel"));
        LinearLayout dividerView = layout.findViewById(ResUtil.getId(getActivity(), "id", "update_divider"));
        AnimationUtil.click(0.5f, okView, cancelView);

        okView.setOnClickListener(v -> update());

        // In forced mode the cancel button and divider are hidden and no cancel listener is set,
        // so the OK button is the only action in the content.
        if (force) {
            cancelView.setVisibility(View.GONE);
            dividerView.setVisibility(View.GONE);
        } else {
            cancelView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            cancelView.setOnClickListener(v -> dismiss());
        }

        return layout;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setForce(boolean force) {
        this.force = force;
    }

    public void setPackageUrl(String packageUrl) {
        this.packageUrl = packageUrl;
    }

    public void setTapAppId(String tapAppId) {
        this.tapAppId = tapAppId;
    }

    public void update() {
        if (tapAppId.equals("")) {
            if (packageUrl.startsWith("http://") || packageUrl.startsWith("https://") || packageUrl.startsWith("taptap://")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageUrl));
                getContext().startActivity(intent);
            }

        } else {
            // Any non-empty app id sends the update through TapV4Helper instead of the package
            // URL.
            if(getActivity() != null){
                TapV4Helper.getInstance().updateGame(getActivity());
            }
        }

    }
}
