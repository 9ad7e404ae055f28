package com.valvobex.center.bean;

/**
 * One account of the local database; USER_COLUMNS are its columns in the order DBHelper reads
 * them. A new bean has age -1 (unset), so saving it over a stored row keeps the stored age.
 */
public class UserBean {

    /**
     * DBHelper reads the columns in this order, so reordering or inserting entries changes which
     * column each field is read from.
     */
    public static final String[] USER_COLUMNS = {
            "id", "token", "name", "password", "nickname", "phone",
            "age", "image_url", "third", "last_login_time", "logined_time"
    };

    private long uId;
    private String token;
    private String uName;
    private String pwd;
    private String nickName;
    private String phone;
    /**
     * Starts at -1, not 0, so an age that was never set differs from any age a setter stores, 0
     * included.
     */
    private int age = -1;
    private String imageUrl;
    private boolean third;
    /**
     * Seconds since the epoch.
     */
    private long lastLoginTime;
    /**
     * Minutes played, counted by the anti-addiction timer.
     */
    private int loginedTime;

    public long getUId() {
        return uId;
    }

    public void setUId(long uId) {
        this.uId = uId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUName() {
        return uName;
    }

    public void setUName(String uName) {
        this.uName = uName;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getAge() {
        return age;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isThird() {
        return third;
    }

    public void setThird(boolean third) {
        this.third = third;
    }

    /**
     * Seconds, so multiply by 1000 before SDKUtils.isFirstLoginedInToday, which takes
     * milliseconds; SDKUtils.getLastTime takes the seconds as they are.
     */
    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getLoginedTime() {
        return loginedTime;
    }

    public void setLoginedTime(int loginedTime) {
        this.loginedTime = loginedTime;
    }

    /**
     * token and pwd are left out of this text; keep them out when adding fields.
     */
    @Override
    public String toString() {
        return "UserBean{uId=" + uId + ", uName='" + uName + "', nickName='" + nickName + "', phone='" + phone
                + "', age=" + age + ", third=" + third + ", lastLoginTime=" + lastLoginTime
                + ", loginedTime=" + loginedTime + "}";
    }
}
