/*
 * Checks role reporting. reportRoleInfo sends the role to StubBackend's uploadRole, which requires
 * a non-empty cp_role_id and records every accepted report in roleReports. Each answer reaches the
 * game as a "report" event. Tests count those events with reportsReceived and compare roleReports
 * sizes with a count taken at the start, because roleReports keeps entries from earlier tests. The
 * cases cover a repeated identical report, upgrades held back by a timed window, and a server
 * error.
 */
package com.torsatro.qcfx.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.torsatro.qcfx.common.model.RoleInfoBean;
import com.torsatro.qcfx.common.model.RoleInfoBean.UploadType;
import com.torsatro.qcfx.common.result.LoginResult;
import com.torsatro.qcfx.stub.StubBackend;

import java.time.Duration;
import java.util.Map;

import org.junit.Test;

public class RoleReportTest extends SdkTestBase {

    /**
     * Builds a complete role with fixed values; only the upload type and level vary.
     */
    static RoleInfoBean role(UploadType type, String level) {
        RoleInfoBean role = new RoleInfoBean();
        role.setAppId(StubBackend.APP_ID);
        role.setCpRoleBalance("0");
        role.setCpRoleId("r1");
        role.setCpRoleLevel(level);
        role.setCpRoleName("勇者");
        role.setCpRoleParty("");
        role.setCpRoleVip("0");
        role.setCpServerId("s1");
        role.setCpServerName("一区");
        role.setCpFightingCapacity("100");
        role.setCpProfession("战士");
        role.setCpReincarnation("0");
        role.setCpSex("1");
        role.setUploadType(type);
        role.setRequestTime("0");
        role.setCpSign("sign");
        return role;
    }

    private Map<String, String> lastReport() {
        return StubBackend.roleReports.get(StubBackend.roleReports.size() - 1);
    }

    private long reportsReceived() {
        // Success messages are empty, hence the trailing space in the matched string.
        return events.stream().filter("report true "::equals).count();
    }

    @Test
    public void roleReachesTheBackendOnceForTheSameInfo() {
        LoginResult login = login("hero");
        int before = StubBackend.roleReports.size();
        entrance.reportRoleInfo(role(UploadType.ENTER, "1"));
        await(() -> reportsReceived() == 1);
        assertEquals("r1", lastReport().get("cp_role_id"));
        assertEquals("勇者", lastReport().get("cp_role_name"));
        assertEquals("ENTER", lastReport().get("upload_type"));
        assertEquals(login.getUid(), lastReport().get("user_id"));

        // Sending the same info again is expected to send nothing. A changed upload type is a new
        // report, so two are sent in total.
        entrance.reportRoleInfo(role(UploadType.ENTER, "1"));
        entrance.reportRoleInfo(role(UploadType.CREATE, "1"));
        await(() -> reportsReceived() == 2);
        assertEquals(before + 2, StubBackend.roleReports.size());
    }

    @Test
    public void upgradesInsideTheWindowSendOnlyTheNewestWhenItEnds() {
        login("climber");
        int before = StubBackend.roleReports.size();
        entrance.reportRoleInfo(role(UploadType.ENTER, "1"));
        await(() -> reportsReceived() == 1);
        // Two upgrades follow the ENTER report, and after 30 seconds of looper time neither has
        // been sent.
        entrance.reportRoleInfo(role(UploadType.UPGRADE, "2"));
        entrance.reportRoleInfo(role(UploadType.UPGRADE, "3"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(before + 1, StubBackend.roleReports.size());

        // After another 30 seconds, 60 in all, only the newest upgrade, level 3, is sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        await(() -> reportsReceived() == 2);
        assertEquals("3", lastReport().get("cp_role_level"));
        assertEquals("UPGRADE", lastReport().get("upload_type"));

        // A CREATE after the upgrade goes out as a separate third report.
        entrance.reportRoleInfo(role(UploadType.CREATE, "3"));
        await(() -> reportsReceived() == 3);
        assertEquals(before + 3, StubBackend.roleReports.size());
    }

    @Test
    public void serverErrorReachesTheGame() {
        login("nameless");
        RoleInfoBean role = role(UploadType.ENTER, "1");
        // An empty cp_role_id makes StubBackend answer 1006 with "角色信息不完整", the failure message
        // awaited below.
        role.setCpRoleId("");
        entrance.reportRoleInfo(role);
        await(() -> events.contains("report false 角色信息不完整"));
    }
}
