/*
 * Process-wide singleton that caches the user's Google Play and Facebook binding flags, nicknames
 * and account names as strings. Each getter goes to Games37LoginDao only when its cached value is
 * empty and init has supplied a context, then keeps what it gets. Setters overwrite the cache
 * directly. resetUserInformation empties every cached string, so the next read goes back to the
 * DAO. init must run before any getter can load anything from storage.
 */
package com.lanrato.riversdk.games37.model;

import android.content.Context;

import com.lanrato.riversdk.common.utils.StringVerifyUtil;
import com.lanrato.riversdk.games37.login.dao.Games37LoginDao;

/**
 * 用户信息，包括用户是否绑定了第三方账号
 * 以及绑定的账号和登陆的账号
 */
public class Games37UserInformation {
    public static final String TAG = "Games37UserInformation";
    /**
     * A zero-length array used only as the monitor for double-checked creation of the instance.
     */
    private static byte[] lock = new byte[0];
    /**
     * Marked volatile so that a thread seeing a non-null instance also sees it fully constructed.
     */
    private static volatile Games37UserInformation instance;
    /**
     * Holds the application context rather than the caller's, so the singleton does not keep an
     * activity alive.
     */
    private Context mContext;
    private Games37LoginDao mLoginDao;

    private boolean isInit = false;

    /**
     * Binding flags come from the DAO as strings. Empty means "not loaded yet", not "unbound".
     */
    private String isBindGooglePlay="";//是否绑定googleplay
    private String isBindFacebook="";//是否绑定Facebook

    private String gpName = "";//gp账号
    private String fbName = "";//FB昵称
    private String gpAccount = "";//gp登陆的账号
    private String fbAccount = "";//fb登陆的账号
    private String twAccount = "";

    private Games37UserInformation() {
        mLoginDao = Games37LoginDao.getInstance();
    }

    public static Games37UserInformation getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new Games37UserInformation();
                }
            }
        }
        return instance;
    }

    /**
     * Only the first call sets mContext; later calls with a different context keep the first one.
     */
    public void init(Context context) {
        if (mContext == null) {
            mContext = context.getApplicationContext();
        }

        if (mLoginDao == null) {
            mLoginDao = Games37LoginDao.getInstance();
        }

        if(!isInit){
        }
    }

    /**
     * Clears the cache so that every getter reloads from Games37LoginDao on its next call. The
     * context and DAO are kept.
     */
    public void resetUserInformation(){
        isBindGooglePlay="";
        isBindFacebook="";
        gpName="";
        fbName="";
        fbName="";
        gpAccount="";
        fbAccount="";
        twAccount="";
    }


    public String isBindGooglePlay() {
        // An empty value is never treated as final. If the DAO keeps returning an empty string,
        // every call asks the DAO again. Before init, the getter returns an empty string without
        // touching the DAO.
        if(StringVerifyUtil.isEmpty(isBindGooglePlay)) {
            if(mContext!=null&&mLoginDao!=null) {
                isBindGooglePlay = mLoginDao.isBindGooglePlay(mContext);
            }
        }
        return isBindGooglePlay;
    }

    /**
     * A non-empty value set here is returned by later reads without asking the DAO. Setting an
     * empty string makes the next read load from the DAO again.
     */
    public void setBindGooglePlay(String isBindGooglePlay) {
        this.isBindGooglePlay = isBindGooglePlay;
    }

    public String isBindFacebook() {
        if(StringVerifyUtil.isEmpty(isBindFacebook)) {
            if(mContext!=null&&mLoginDao!=null) {
                isBindFacebook = mLoginDao.isBindFacebook(mContext);
            }
        }
        return isBindFacebook;
    }

    public void setBindFacebook(String isBindFacebook) {
        this.isBindFacebook = isBindFacebook;
    }

    public String getGpName() {
        if(StringVerifyUtil.isEmpty(gpName)) {
            if(mContext!=null&&mLoginDao!=null) {
                gpName = mLoginDao.getGPName(mContext);
            }
        }
        return gpName;
    }

    public void setGpName(String gpName) {
        this.gpName = gpName;
    }

    public String getFbName() {
        if(StringVerifyUtil.isEmpty(fbName)) {
            if(mContext!=null&&mLoginDao!=null) {
                fbName = mLoginDao.getFBName(mContext);
            }
        }
        return fbName;
    }

    public void setFbName(String fbName) {
        this.fbName = fbName;
    }

    public String getGpAccount() {
        if(StringVerifyUtil.isEmpty(gpAccount)) {
            if(mContext!=null&&mLoginDao!=null) {
                gpAccount = mLoginDao.getGPAccount(mContext);
            }
        }
        return gpAccount;
    }

    public void setGpAccount(String gpAccount) {
        this.gpAccount = gpAccount;
    }

    public String getFbAccount() {
        if(StringVerifyUtil.isEmpty(fbAccount)) {
            if(mContext!=null&&mLoginDao!=null) {
                fbAccount = mLoginDao.getFBAccount(mContext);
            }
        }
        return fbAccount;
    }

    public void setFbAccount(String fbAccount) {
        this.fbAccount = fbAccount;
    }

    public void setTwAccount(String twAccount) {
        this.twAccount = twAccount;
    }
}
