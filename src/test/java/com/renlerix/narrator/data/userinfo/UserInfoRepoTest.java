/*
 * Exercises the user-info source returned by DataSourceProvider. The user record is saved to
 * storage with a cached copy in front of it, while the museum id, the geo string and flags go
 * through SPUtils. Any assertion made after AppTestState.reset must be served from what was
 * stored. The shared callback writes either the user id or "failed" into a one-slot array.
 */
package com.renlerix.narrator.data.userinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import com.renlerix.narrator.AppTestState;
import com.renlerix.narrator.data.DataSourceProvider;
import com.renlerix.narrator.data.SPUtils;
import com.renlerix.narrator.data.models.UserInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoRepoTest {
    private Context context;
    private IUserInfo repo;
    private final String[] answer = new String[1];
    private final IUserInfo.IGetUserInfoCallback callback = new IUserInfo.IGetUserInfoCallback() {
        public void onGetUserInfo(UserInfo user) { answer[0] = user.getUserid(); }
        public void onGetUserInfoFailed(String msg) { answer[0] = "failed"; }
    };

    @Before
    public void setUp() throws Exception {
        AppTestState.reset();
        context = RuntimeEnvironment.getApplication();
        // Each test starts from a reset state and a freshly provided source.
        repo = DataSourceProvider.provideUserInfoSource(context);
    }

    private static UserInfo user(int type, String id, String name, String icon, String unionId) {
        UserInfo user = new UserInfo();
        user.setType(type);
        user.setUserid(id);
        user.setUsername(name);
        user.setUsericon(icon);
        user.setUnionId(unionId);
        return user;
    }

    @Test
    public void userRoundTripsThroughSqliteAndOneRowIsKept() throws Exception {
        repo.saveUserInfo(user(0, "wx1", "Ann", "https://img.example/a.png", "u-1"));
        // The second save replaces the first, so only this user is read back.
        repo.saveUserInfo(user(2, "13800000000", "13800000000", "", null));
        AppTestState.reset();  // a new process: nothing cached, read back from the database file

        UserInfo read = DataSourceProvider.provideUserInfoSource(context).getUserInfo();
        assertEquals(2, read.getType());
        assertEquals("13800000000", read.getUserid());
        assertEquals("13800000000", read.getUsername());
        assertEquals("", read.getUsericon());
        // An empty icon stays empty and a null union id stays null through storage.
        assertNull(read.getUnionId());
    }

    @Test
    public void cacheFollowsSaveAndClear() {
        // Before any save, a placeholder user with id "0" is returned.
        assertEquals("0", repo.getUserInfo().getUserid());
        repo.getUserInfo(callback);
        assertEquals("0", answer[0]);  // the placeholder is cached and served

        repo.saveUserInfo(user(1, "ali7", "Bo", "", null));
        repo.getUserInfo(callback);
        assertEquals("ali7", answer[0]);
        UserInfo saved = repo.getUserInfo();
        assertEquals("ali7", saved.getUserid());
        // The saved object itself is cached, so repeated reads return the same instance.
        assertSame(saved, repo.getUserInfo());

        repo.setUserString("{\"token\":1}");
        // clearAll empties the user string and the cached user. The callback path then fails,
        // while the direct getter falls back to the "0" placeholder.
        repo.clearAll();
        assertEquals("", repo.getUserString());
        repo.getUserInfo(callback);
        assertEquals("failed", answer[0]);
        assertEquals("0", repo.getUserInfo().getUserid());
    }

    @Test
    public void stringsLiveInSharedPreferences() throws Exception {
        // A museum id that was never saved reads as an empty string.
        assertEquals("", repo.getMuseumId());
        repo.saveMuseumId("12");
        repo.saveGeo("31.2,121.5");
        SPUtils.getInstance(context).saveData("PRIVACY_AGREED", true);
        AppTestState.reset();

        IUserInfo again = DataSourceProvider.provideUserInfoSource(context);
        assertEquals("12", again.getMuseumId());
        assertEquals("31.2,121.5", again.getGeo());
        SPUtils sp = SPUtils.getInstance(context);
        assertEquals(true, sp.getBoolean("PRIVACY_AGREED", false));
        assertEquals(false, sp.getBoolean("missing", false));
        // A key this test never writes returns the supplied default.
        assertEquals("https://www.portal.example/apiv2", sp.getString("key_cur_domain", "https://www.portal.example/apiv2"));
    }
}
