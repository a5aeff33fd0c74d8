/* Stand-in for the platform SDK's account service (outside code, not available): registration with a
 * validate code, login with the password check, password reset, logout and account look-up, all against the
 * stand-in cloud (stub.cloud.CloudStore), so an account made through the app's REST API logs in here and
 * the other way round. Passwords go to the cloud as MD5 hex, as the REST client sends them. Validate codes
 * are "delivered" to the log (and CloudStore.lastCode). */
package com.velravik.sdk.platform.service.v5;

import com.velravik.sdk.platform.cache.DeviceCache;
import com.velravik.sdk.platform.cache.User;
import com.velravik.sdk.platform.cache.UserCache;
import com.velravik.sdk.platform.constant.user.LoginDetect;
import com.velravik.sdk.platform.constant.user.UserType;
import com.velravik.sdk.platform.constant.user.VerifyType;
import com.velravik.sdk.platform.result.v5.userinfo.UserInfoResult;
import com.velravik.sdk.platform.result.v5.userlogin.UserLoginResult;
import com.velravik.sdk.platform.result.v5.userlogin.UserLogoutResult;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdCheckResult;
import com.velravik.sdk.platform.result.v5.userreg.UserForgetPwdResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegCheckResult;
import com.velravik.sdk.platform.result.v5.userreg.UserRegResult;
import com.velravik.sdk.platform.result.v5.userreg.VerifyUserNameResult;
import com.velravik.sdk.utils.LogUtil;

import java.util.concurrent.Callable;

import rx.Observable;
import stub.cloud.CloudStore;
import stub.platform.PlatformSupport;

import static stub.platform.PlatformSupport.error;

public class AccountService {

    private static final String TAG = "AccountService";
    private static final AccountService INSTANCE = new AccountService();

    public static AccountService getService() {
        return INSTANCE;
    }

    /** keeps an account as the SDK's session, e.g. after a reboot, without asking the cloud */
    public static void saveAccount(String token, String accountName, String password, String userToken,
                                   boolean login, boolean perfect) {
        User user = new User();
        user.setAccountName(accountName);
        user.setPassword(password);
        user.setToken(userToken != null ? userToken : token);
        user.setLogin(login);
        user.setIs_perfect(perfect);
        user.setLastLoginTime(System.currentTimeMillis());
        UserCache.getCache().saveUser(user);
    }

    public Observable<UserLoginResult> login(int requestId, final String account, final String password, UserType userType,
                                             String phoneCode, String regionCode, String pushToken,
                                             LoginDetect loginDetect, String verifyCode) {
        return PlatformSupport.call(new Callable<UserLoginResult>() {
            @Override
            public UserLoginResult call() {
                CloudStore store = CloudStore.get();
                CloudStore.User u = store.user(account);
                if (u == null) {
                    throw error(PlatformSupport.E_NO_ACCOUNT, "account not registered");
                }
                String pwd = PlatformSupport.md5(password);
                if (!store.checkPassword(account, pwd)) {
                    throw error(PlatformSupport.E_PASSWORD, "wrong password");
                }
                // a session the REST API opened is shared, not replaced
                String token = u.token != null ? u.token : store.login(account, pwd);
                DeviceCache.getInstance().release();
                saveAccount(token, u.account, pwd, token, true, u.password != null);
                return new UserLoginResult();
            }
        });
    }

    /** sends a validate code for a new account */
    public Observable<UserRegResult> register(int requestId, final String account, UserType userType,
                                              String phoneCode, String regionCode) {
        return PlatformSupport.call(new Callable<UserRegResult>() {
            @Override
            public UserRegResult call() {
                if (account == null || account.isEmpty()) {
                    throw error(PlatformSupport.E_PARAM, "account missing");
                }
                if (CloudStore.get().user(account) != null) {
                    throw error(PlatformSupport.E_ACCOUNT_EXISTS, "account already registered");
                }
                send(account);
                return new UserRegResult();
            }
        });
    }

    /** makes the account if the validate code is the one sent */
    public Observable<UserRegCheckResult> checkUserRegister(int requestId, final String userName, final String password,
                                                            String phoneCode, final String verifyCode, String nickName,
                                                            String version, boolean agree) {
        return PlatformSupport.call(new Callable<UserRegCheckResult>() {
            @Override
            public UserRegCheckResult call() {
                CloudStore store = CloudStore.get();
                if (password == null || password.isEmpty()) {
                    throw error(PlatformSupport.E_PARAM, "password missing");
                }
                if (store.user(userName) != null) {
                    throw error(PlatformSupport.E_ACCOUNT_EXISTS, "account already registered");
                }
                if (!store.useCode(userName, verifyCode)) {
                    throw error(PlatformSupport.E_VALIDATE_CODE, "wrong validate code");
                }
                if (store.register(userName, PlatformSupport.md5(password)) == null) {
                    throw error(PlatformSupport.E_ACCOUNT_EXISTS, "account already registered");
                }
                return new UserRegCheckResult();
            }
        });
    }

    /** sends a validate code for resetting the password of an existing account */
    public Observable<UserForgetPwdResult> forgetPassword(int requestId, String phoneCode, final String account) {
        return PlatformSupport.call(new Callable<UserForgetPwdResult>() {
            @Override
            public UserForgetPwdResult call() {
                if (CloudStore.get().user(account) == null) {
                    throw error(PlatformSupport.E_NO_ACCOUNT, "account not registered");
                }
                send(account);
                return new UserForgetPwdResult();
            }
        });
    }

    /** checks the validate code without using it up (the password reset uses it) */
    public Observable<VerifyUserNameResult> checkVerifyCode(int requestId, final String userName, String phoneCode,
                                                            final String verifyCode, VerifyType verifyType) {
        return PlatformSupport.call(new Callable<VerifyUserNameResult>() {
            @Override
            public VerifyUserNameResult call() {
                String issued = CloudStore.get().lastCode(userName);
                if (issued == null || !issued.equals(verifyCode)) {
                    throw error(PlatformSupport.E_VALIDATE_CODE, "wrong validate code");
                }
                return new VerifyUserNameResult();
            }
        });
    }

    public Observable<UserForgetPwdCheckResult> checkForgetPassword(int requestId, String phoneCode, final String userName,
                                                                    final String password, final String verifyCode) {
        return PlatformSupport.call(new Callable<UserForgetPwdCheckResult>() {
            @Override
            public UserForgetPwdCheckResult call() {
                CloudStore store = CloudStore.get();
                if (store.user(userName) == null) {
                    throw error(PlatformSupport.E_NO_ACCOUNT, "account not registered");
                }
                if (password == null || password.isEmpty()) {
                    throw error(PlatformSupport.E_PARAM, "password missing");
                }
                if (!store.useCode(userName, verifyCode)) {
                    throw error(PlatformSupport.E_VALIDATE_CODE, "wrong validate code");
                }
                store.setPassword(userName, PlatformSupport.md5(password));
                return new UserForgetPwdCheckResult();
            }
        });
    }

    public Observable<UserLogoutResult> logout(int requestId) {
        return PlatformSupport.call(new Callable<UserLogoutResult>() {
            @Override
            public UserLogoutResult call() {
                CloudStore.User me = PlatformSupport.me();
                CloudStore.get().logout(me.token);
                UserCache.getCache().release();
                DeviceCache.getInstance().release();
                return new UserLogoutResult();
            }
        });
    }

    /** answers only for an existing account */
    public Observable<UserInfoResult> getUserInfo(int requestId, final String account) {
        return PlatformSupport.call(new Callable<UserInfoResult>() {
            @Override
            public UserInfoResult call() {
                PlatformSupport.me();
                if (CloudStore.get().user(account) == null) {
                    throw error(PlatformSupport.E_NO_ACCOUNT, "account not registered");
                }
                return new UserInfoResult();
            }
        });
    }

    private static void send(String account) {
        String code = CloudStore.get().issueCode(account);
        LogUtil.d(TAG, "validate code for " + account + ": " + code);
    }
}
