/*
 * Keeps a signed-in user's profile in the private SharedPreferences file named UserInfo, and
 * mirrors each written value in an instance field. Each setter opens its own editor, puts one key,
 * calls apply() and then assigns the matching field. Every getter reads the key back from the
 * preferences file rather than from the field, so two User objects on the same file see each
 * other's writes. Lists are stored as string sets, so their order and duplicates do not survive a
 * round trip. clearUser() wipes the file but leaves this object's fields untouched.
 */
package com.aa.aipinpin.entity;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The fields hold the last value set through this object or passed to the long constructor, but
 * the getters ignore them. Reading a public field such as userId directly can therefore disagree
 * with getUserId(), for example when another User instance wrote a newer value.
 */
public class User  {

    // 用户信息


    //    登录和注册码凭证
    private String refreshToken;
//    登录用邮箱/手机号
    public String account;
//    用户id
    public long userId;
//    用户名字
    public String userName;
//    用户权限
    public String userAuth;
//    账户收费类型
    public int accountType;
//    VIP类型
    public int accountLevel;
//    到期时间
    public int accountEx;
//    标识符
    public String token;
//    昵称
    private String nickName;
//    电话号码
    private String telephone;
//    头像
    private String avatar;
//    用户背景
    private String background;
//    年龄
    private int age;
//    生日
    private String birthday;
//    性别
    private int sex;
//    座右铭
    private String motto;
//    所在地区 （行政区域省市）
    private String province;
    /**
     * Per its own comment, for municipalities and autonomous regions this holds the district.
     */
    private String city;//直辖市、自治区的区
//    bd街道定位地址
    private String bd_province;
    /**
     * Persisted under the key "bdcity", without the underscore that the other bd_ keys have.
     * clearUser() writes that same key, so renaming it would split the stored value from its
     * default.
     */
    private String bd_city;
    /**
     * Persisted under "bd_adress" with this exact spelling in both the getter and the setter, so
     * that spelling must be kept to read values already on the device.
     */
    private String bd_adress;
//    地理坐标定位
    public float latitude;
    /**
     * latitude and longitude are public and can be read directly. getLatitude() and getLongitude()
     * instead read the stored floats, which default to 0.0 when never written.
     */
    public float longitude;
//    粉丝数
    private int followersNum;
//    关注数
    private int fansNum;
//    动态数
    private int postNum;
//    品餐数
    private int pincanNum;
//    个人标签
    private List<String> tags;
//最近搜索关键词
    private List<String> keyword_recent;
//    微信码
    private String wxCode;
//    微信名
    private String wxName;
//    qq号
    private String qq;
//    关注列表id
    private List<String> followIdList;
//    粉丝列表id
    private List<String> fansIdList;
//    个人推文id
    private List<String> postList;
//    收藏推文id
    private List<String> favoriteList;
//    版本号
    public int version;
//    是否记住密码
    private boolean remeberPassword;
//上下文
    private Context mContext;
//sharedPreferences位置
    private SharedPreferences sharedPreferences;
//    一系列构造函数
//    用于保存用户信息到本地数据
    public User(Context context) {
        // Every accessor dereferences sharedPreferences, so the handle obtained here, or the one
        // passed to the long constructor, must be non-null before any getter or setter is used.
        mContext = context;
        // MODE_PRIVATE keeps the file readable only by this app. Every User(Context) instance
        // opens the same UserInfo store, so they share the data.
        sharedPreferences = mContext.getSharedPreferences("UserInfo", Context.MODE_PRIVATE);
    }

    /**
     * Builds the string from the in-memory fields, not from the preferences file, so a freshly
     * constructed User(Context) prints nulls and zeros even when values are stored. Birthday, the
     * bd_ location fields, latitude, longitude, keyword_recent and refreshToken are left out.
     */
    @Override
    public String toString() {
        // tags is a List but is wrapped in quotes like a string field, giving output such as
        // tags='[a, b]'.
        return "User{" +
                "userId=" + userId +
                ", account='" + account + '\'' +
                ", userName='" + userName + '\'' +
                ", userAuth='" + userAuth + '\'' +
                ", accountType=" + accountType +
                ", accountLevel=" + accountLevel +
                ", accountEx=" + accountEx +
                ", token='" + token + '\'' +
                ", nickName='" + nickName + '\'' +
                ", telephone='" + telephone + '\'' +
                ", avatar='" + avatar + '\'' +
                ", background='" + background + '\'' +
                ", age=" + age +
                ", sex='" + sex + '\'' +
                ", motto='" + motto + '\'' +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", followersNum=" + followersNum +
                ", fansNum=" + fansNum +
                ", postNum=" + postNum +
                ", pincanNum=" + pincanNum +
                ", tags='" + tags + '\'' +
                ", wxCode='" + wxCode + '\'' +
                ", wxName='" + wxName + '\'' +
                ", qq='" + qq + '\'' +
                ", followIdList=" + followIdList +
                ", fansIdList=" + fansIdList +
                ", postList=" + postList +
                ", favoriteList=" + favoriteList +
                ", version=" + version +
                ", remeberPassword=" + remeberPassword +
                '}';
    }
    /**
     * Copies every argument into the fields and keeps the given Context and SharedPreferences, but
     * writes nothing to the preferences file. Because the getters read that file, getNickName()
     * and the rest still return what was stored earlier, not the values passed here; only the
     * setters persist values. Birthday, the bd_ fields, coordinates, keyword_recent and
     * refreshToken are not set by it.
     */
    public User(long userId, String account, String userName, String userAuth, int accountType, int accountLevel, int accountEx, String token, String nickName, String telephone,String avatar,String background, int age, int sex,String motto, String province, String city, int followersNum, int fansNum, int postNum, int pincanNum, List<String> tags, String wxCode, String wxName, String qq, List<String> followIdList, List<String> fansIdList, List<String> postList, List<String> favoriteList, int version, boolean remeberPassword,Context context,SharedPreferences sP) {
        this.userId = userId;
        this.account = account;
        this.userName = userName;
        this.userAuth = userAuth;
        this.accountType = accountType;
        this.accountLevel = accountLevel;
        this.accountEx = accountEx;
        this.token = token;
        this.nickName = nickName;
        this.telephone = telephone;
        this.avatar = avatar;
        this.background = background;
        this.age = age;
        this.sex = sex;
        this.motto = motto;
        this.province = province;
        this.city = city;
        this.followersNum = followersNum;
        this.fansNum = fansNum;
        this.postNum = postNum;
        this.pincanNum = pincanNum;
        this.tags = tags;
        this.wxCode = wxCode;
        this.wxName = wxName;
        this.qq = qq;
        this.followIdList = followIdList;
        this.fansIdList = fansIdList;
        this.postList = postList;
        this.favoriteList = favoriteList;
        this.version = version;
        this.remeberPassword = remeberPassword;
        this.mContext = context;
        // The handle is used as given and need not point at the UserInfo file, so the accessors on
        // this object read whichever file sP opened.
        this.sharedPreferences = sP;


    }

//    更新保存到本地
//    refreshToken
public String getRefreshToken() {
    // Returns null until setRefreshToken has run at least once; the refreshToken field itself is
    // never read back.
    return sharedPreferences.getString("refreshToken",null);
}
    public void setRefreshToken(String refreshToken) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("refreshToken", refreshToken);
        // apply() updates the in-memory preferences at once and writes to disk in the background.
        // A getter called right afterwards sees the new value even before the write finishes.
        editor.apply();
        this.refreshToken = refreshToken;
    }
    //    avatar
    public String getAvatar() {
        return sharedPreferences.getString("avatar",null);
    }
    public void setAvatar(String avatar) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("avatar", avatar);
        editor.apply();
        this.avatar = avatar;
    }
    //    背景图
    public String getBackground() {
        return sharedPreferences.getString("background",null);
    }
    public void setBackground(String background) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("background", background);
        editor.apply();
        this.background = background;
    }
    //    age
    public int getAge() {
        // Returns 0 both when age is stored as 0 and when it was never stored, so callers cannot
        // tell the two cases apart.
        return sharedPreferences.getInt("age", 0);
    }
    public void setAge(int age) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("age", age);
        editor.apply();
        this.age = age;
    }
    //    sex
    public int getSex() {
        // As with age, 0 is also the result for a missing key.
        return sharedPreferences.getInt("sex", 0);
    }
    public void setSex(int sex) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("sex", sex);
        editor.apply();
        this.sex = sex;
    }
//    birthday
public String getBirthday() {
    // birthday is reachable only through this getter and setBirthday, because neither constructor
    // sets the field.
    return sharedPreferences.getString("birthday",null);
}
    public void setBirthday(String birthday) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("birthday", birthday);
        editor.apply();
        this.birthday = birthday;
    }
    //    motto
public String getMotto() {
    return sharedPreferences.getString("motto",null);
}
    public void setMotto(String motto) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("motto", motto);
        editor.apply();
        this.motto = motto;
    }
    //    province
    public String getProvince() {
        return sharedPreferences.getString("province",null);
    }
    public void setProvince(String province) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("province", province);
        editor.apply();
        this.province = province;
    }
//    city
    public String getCity() {
    return sharedPreferences.getString("city",null);
}
    public void setCity(String city) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("city", city);
        editor.apply();
        this.city = city;
    }
//    bd_province
    public String getBd_province() {
        return sharedPreferences.getString("bd_province",null);
    }
    public void setBd_province(String bd_province) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bd_province", bd_province);
        editor.apply();
        this.bd_province = bd_province;
    }
    //    bd_city
    public String getBd_city() {
        // Reads "bdcity", the same key that clearUser() reseeds, so right after a clear this
        // returns that default city name instead of null.
        return sharedPreferences.getString("bdcity",null);
    }
    public void setBd_city(String bd_city) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The key must match the getter's; changing one without the other loses the stored city.
        editor.putString("bdcity", bd_city);
        editor.apply();
        this.bd_city = bd_city;
    }
//    bd_adress
    public String getBd_adress() {
        return sharedPreferences.getString("bd_adress",null);
    }
    public void setBd_adress(String bd_adress) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("bd_adress", bd_adress);
        editor.apply();
        this.bd_adress = bd_adress;
    }
//    坐标
    public float getLatitude() {
        // The default 0 is widened to 0.0f, so a missing coordinate reads as latitude 0 rather
        // than as absent.
        return sharedPreferences.getFloat("latitude",0);
    }
    public void setLatitude(float latitude) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("latitude", latitude);
        editor.apply();
        this.latitude = latitude;
    }
//    坐标
    public float getLongitude() {
        return sharedPreferences.getFloat("longitude",0);
    }
    public void setLongitude(float longitude) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat("longitude", longitude);
        editor.apply();
        this.longitude = longitude;
    }
//        粉丝数
    public int getFollowersNum() {
        return sharedPreferences.getInt("followersNum",0);
    }
    public void setFollowersNum(int followersNum) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("followersNum", followersNum);
        editor.apply();
        this.followersNum = followersNum;
    }
//        关注数
    public int getFansNum() {
        return sharedPreferences.getInt("fansNum",0);
    }
    public void setFansNum(int fansNum) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("fansNum", fansNum);
        editor.apply();
        this.fansNum = fansNum;
    }
//    动态数
    public int getPostNum() {
        return sharedPreferences.getInt("postNum",0);
    }
    public void setPostNum(int postNum) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("postNum", postNum);
        editor.apply();
        this.postNum = postNum;
    }
//    品餐数
    public int getPincanNum() {
        return sharedPreferences.getInt("pincanNum",0);
    }
    public void setPincanNum(int pincanNum) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("pincanNum", pincanNum);
        editor.apply();
        this.pincanNum = pincanNum;
    }
//    tags
    public List<String> getTags() {
        // Returns a fresh ArrayList copied from the stored set, or null when tags were never
        // saved. Element order follows the set's iteration order, not the order passed to setTags.
        Set<String> tagSet = sharedPreferences.getStringSet("tags", null);
            return tagSet != null ? new ArrayList<>(tagSet) : null;
    }
    public void setTags(List<String> tags) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Copying into a HashSet collapses duplicates: setTags(["a","b","a"]) stores two entries,
        // and getTags() returns a list of size 2 in no guaranteed order. A null list throws
        // NullPointerException from the HashSet constructor before anything is written.
        editor.putStringSet("tags", new HashSet<>(tags));
        editor.apply();
        // The field keeps the caller's list as passed, duplicates included, so it can differ from
        // what getTags() returns.
        this.tags = tags;
    }
//    keyword_recent
    public List<String> getKeyword_recent() {
        // Unlike the other list getters, this one never returns null. A missing key yields the
        // empty list built on the next line, so callers can iterate without a null check.
        Set<String> keyword_recentSet = sharedPreferences.getStringSet("keyword_recent", null);
        List<String> keyword_recents = new ArrayList<>();
        return keyword_recentSet != null ? new ArrayList<>(keyword_recentSet) : keyword_recents;
    }
    public void setKeyword_recent(List<String> keyword_recent) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Because they are stored as a set, recent keywords lose their order. A list saved
        // most-recent-first may come back in any order, and a repeated keyword is kept only once.
        editor.putStringSet("keyword_recent", new HashSet<>(keyword_recent));
        editor.apply();
        this.keyword_recent = keyword_recent;
    }
    //    wxCode
public String getWxCode() {
    return sharedPreferences.getString("wxCode",null);
}
    public void setWxCode(String wxCode) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxCode", wxCode);
        editor.apply();
        this.wxCode = wxCode;
    }
//    wxName
public String getWxName() {
    return sharedPreferences.getString("wxName",null);
}
    public void setWxName(String wxName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("wxName", wxName);
        editor.apply();
        this.wxName = wxName;
    }
//    qq
public String getQq() {
    return sharedPreferences.getString("qq",null);
}
    public void setQq(String qq) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("qq", qq);
        editor.apply();
        this.qq = qq;
    }
//    followIdList
public List<String> getFollowIdList() {
    // Uses the key "followeIdList", spelled differently from the field. setFollowIdList writes the
    // same key, so both must change together to keep existing data readable.
    Set<String> followIdSet = sharedPreferences.getStringSet("followeIdList", null);
    return followIdSet != null ? new ArrayList<>(followIdSet) : null;
}
    public void setFollowIdList(List<String> followIdList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("followeIdList", new HashSet<>(followIdList));
        editor.apply();
        this.followIdList = followIdList;
    }
//    fansIdList
public List<String> getFansIdList() {
    Set<String> fansIdSet = sharedPreferences.getStringSet("fansIdList", null);
    return fansIdSet != null ? new ArrayList<>(fansIdSet) : null;
}
    public void setFansIdList(List<String> fansIdList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("fansIdList", new HashSet<>(fansIdList));
        editor.apply();
        this.fansIdList = fansIdList;
    }
//    postList
public List<String> getPostList() {
    Set<String> postListSet = sharedPreferences.getStringSet("postList", null);
    return postListSet != null ? new ArrayList<>(postListSet) : null;
}
    public void setPostList(List<String> postList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("postList", new HashSet<>(postList));
        editor.apply();
        this.postList = postList;
    }
//    收藏列表
public List<String> getFavoriteList() {
    Set<String> getFavoriteListSet = sharedPreferences.getStringSet("favoriteList", null);
    return getFavoriteListSet != null ? new ArrayList<>(getFavoriteListSet) : null;
}
    public void setFavoriteList(List<String> favoriteList) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putStringSet("favoriteList", new HashSet<>(favoriteList));
        editor.apply();
        this.favoriteList = favoriteList;
    }
//    account
public String getAccount() {
    return sharedPreferences.getString("account",null);
}
//    userName
    public String getUserName() {
        return sharedPreferences.getString("userName",null);
    }
//    userId
public long getUserId() {
    // Read with getLong to match the putLong in setUserId. Reading the same key with getInt would
    // throw ClassCastException.
    return sharedPreferences.getLong("userId",0);
}
//    userAuth
    public String getUserAuth() {
        return sharedPreferences.getString("userAuth",null);
    }
//    accountType
    public int getAccountType() {
        return sharedPreferences.getInt("accountType",0);
    }
//    accountLevel
    public int getAccountLevel() {
        return sharedPreferences.getInt("accountLevel",0);
    }
//    version
    public int getVersion() {
        // Returns 0 when no version was stored, so a missing value and a stored version 0 read the
        // same.
        return sharedPreferences.getInt("version",0);
    }
//    accountEx
    public long getAccountEx() {
        // accountEx is an int field, but setAccountEx stores it with putLong, so it must be read
        // with getLong here and the return type is long. For example, a stored 30 comes back as
        // 30L.
        return sharedPreferences.getLong("accountEx",0);
    }
//    remeberPassword
    public boolean isRemeberPassword() {
        // Returns false when nothing is stored, which includes the state right after clearUser().
        return sharedPreferences.getBoolean("remeberPassword",false);
    }
//    标识符
    public String getToken() {
        return sharedPreferences.getString("token",null);
    }
//    昵称
    public String getNickName() {
        return sharedPreferences.getString("nickName",null);
    }
    public void setNickName(String nickName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("nickName", nickName);
        editor.apply();
        this.nickName = nickName;
    }
//    电话号码
    public String getTelephone() {
        // Unlike the other string getters, a missing telephone yields the string "0" rather than
        // null, so an emptiness check has to compare against "0".
        return sharedPreferences.getString("telephone","0");
    }
    public void setTelephone(String telephone) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("telephone", telephone);
        editor.apply();
        this.telephone = telephone;
    }

    //    标识符
    public void setToken(String token) {
        // token is public, but getToken() reads the stored value, so assigning the field directly
        // does not persist it.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("token", token);
        editor.apply();
        this.token = token;
    }
//    登录用邮箱/手机号
    public void setAccount(String account) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("account", account);
        editor.apply();
        this.account = account;
    }
    //    是否记住密码
    public void setRemeberPassword(boolean remeberPassword) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("remeberPassword", remeberPassword);
        editor.apply();
        this.remeberPassword = remeberPassword;
    }
    //    用户名字
    public void setUserName(String userName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userName", userName);
        editor.apply();
        this.account = account;
        this.userName = userName;
    }
//    用户id
    public void setUserId(long userId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("userId", userId);
        editor.apply();
        this.userId = userId;
    }
    //    用户权限
    public void setUserAuth(String userAuth) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("userAuth", userAuth);
        editor.apply();
        this.userAuth = userAuth;
    }
    //    账户收费类型
    public void setAccountType(int accountType) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("accountType", accountType);
        editor.apply();
        this.accountType = accountType;
    }
    //    VIP类型
    public void setAccountLevel(int accountLevel) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("accountLevel", accountLevel);
        editor.apply();
        this.accountLevel = accountLevel;
    }

    public void setVersion(int version) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("version", version);
        editor.apply();
        this.version = version;
    }

    /**
     * Takes an int but writes it with putLong to match getAccountEx(). For example,
     * setAccountEx(30) stores 30L while the field holds 30.
     */
    public void setAccountEx(int accountEx) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("accountEx", accountEx);
        editor.apply();
        this.accountEx = accountEx;
    }

    /**
     * Removes every key from UserInfo, then seeds "bdcity" with a default city name so
     * getBd_city() is not null right after a clear. Editor.clear() takes effect before the other
     * edits in the same apply(), so the put survives whatever the call order. This object's
     * in-memory fields are not reset, so toString() still shows the old values.
     */
    public void clearUser() {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.putString("bdcity","武汉市");
        editor.apply();
    }
}
