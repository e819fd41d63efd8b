/*
 * Logs in by phone code, then checks that enterServer, updateRole and DalverexSDK.selectRole each
 * send /user/chooseRole with the account's token and all role fields. The level changes on each
 * call (10, 11, 12), so each request can be told apart from the one before it.
 */
package com.dalverex.unity;

import static org.junit.Assert.assertEquals;

import com.dalverex.Jp.DalverexSDK;
import com.dalverex.Jp.LoginTestCase;
import com.dalverex.stub.BackendStub;

import org.junit.Test;

import java.util.Map;

public class RoleJobTest extends LoginTestCase {

    @Test
    public void enterServerUpdateRoleAndSelectRoleReachTheBackend() {
        loginByPhoneCode("13800000002");
        // BackendStub.user only makes an account when none exists, so this returns the account the
        // phone login created, with its token and uid.
        BackendStub.User user = backend.user("13800000002");
        DalverexUnityBridge.enterServer("s1", "一区", "r1", "Hero", "10", "2");
        awaitRequest("/user/chooseRole", 0);
        assertRole(backend.last("/user/chooseRole"), user, "10");
        DalverexUnityBridge.updateRole("s1", "一区", "r1", "Hero", "11", "2");
        awaitRequest("/user/chooseRole", 1);
        assertRole(backend.last("/user/chooseRole"), user, "11");
        DalverexSDK.getInstance().selectRole("s1", "一区", "r1", "Hero", "12", "2");
        awaitRequest("/user/chooseRole", 2);
        assertRole(backend.last("/user/chooseRole"), user, "12");
    }

    private static void assertRole(BackendStub.Req req, BackendStub.User user, String level) {
        Map<String, String> f = req.form;
        assertEquals(user.token, req.token);
        // Joining the seven form fields with "|" compares them in one assertion, and the uid field
        // must match the account's uid.
        assertEquals("s1|一区|r1|Hero|" + level + "|2|" + user.uid, String.join("|", f.get("serverId"),
                f.get("serverName"), f.get("roleId"), f.get("nickName"), f.get("level"), f.get("vip"), f.get("uid")));
    }
}
