/*
 * Runs the real-name verification dialog end to end under Robolectric. A valid submission shows a
 * confirmation, stores the age on the user and passes it to the page; then, under the hour set
 * first, a night-time notice appears whose button logs out. Bad names and ID numbers each end in a
 * tip toast with no tv_msg window open. tearDown resets CenterSteps so each test starts fresh.
 */
package com.valvobex.center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.selnolix.zw.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @After
    public void tearDown() throws Exception {
        CenterSteps.reset();
    }

    @Test
    public void realNameStoresTheAgeAndAppliesTheLimits() throws Exception {
        CenterSteps.hour(23);
        AppHost host = CenterSteps.login();
        CenterSteps.verify(host, "张三", CenterSteps.id(14));
        assertTrue(host.texts().contains("实名信息提交后不可修改，请确认填写无误"));
        host.click("btn_right");

        assertTrue(host.toasts().contains("实名认证成功"));
        assertEquals(14, CenterSteps.user().getAge());
        assertTrue(CenterSteps.js().contains("onLoginSuccResp('14','"));
        assertTrue(host.texts().contains("每日22时至次日8时不向未成年人提供游戏服务，请注意休息"));
        host.click("btn_right");
        assertTrue(CenterSteps.js().contains("javascript:yx.sdkLayer.logout()"));
    }

    @Test
    public void realNameRefusesBadNamesAndIdNumbers() throws Exception {
        AppHost host = CenterSteps.login();
        // The changed check character always differs from the original last character: a number
        // ending in 0 gets 1, and any other ending, X included, gets 0.
        String adult = CenterSteps.id(30), wrongCheck = adult.substring(0, 17) + (adult.endsWith("0") ? "1" : "0");
        String nameTip = "请输入正确的中文姓名", idTip = "请输入正确的18位身份证号";
        String[][] cases = {{"", adult, nameTip}, {"Tom", adult, nameTip},
                {"张三", "", idTip}, {"张三", adult.substring(0, 17), idTip}, {"张三", wrongCheck, idTip}};
        for (String[] c : cases) {
            CenterSteps.verify(host, c[0], c[1]);
            List<String> toasts = host.toasts();
            // Only the newest toast is checked, with name/number as the message so a failure names
            // its case.
            assertEquals(c[0] + "/" + c[1], c[2], toasts.get(toasts.size() - 1));
            assertEquals(0, CenterSteps.windowsWith(host, "tv_msg"));
        }
        CenterSteps.verify(host, "买买提·艾力", adult);
        assertTrue(host.texts().contains("实名信息提交后不可修改，请确认填写无误"));
    }
}
