/*
 * Login response: result code, error text and the user data block, all read through getters only.
 */
package com.example.lwyread.bean;

/**
 * 登录(含第三方登录)的应答
 */
public class Login {

    int code;
    LoginData data;
    String error;

    public int getCode() {
        return code;
    }

    public LoginData getData() {
        return data;
    }

    public String getError() {
        return error;
    }

    public static class LoginData {
        /**
         * Long, so ids beyond the int range still parse.
         */
        long id;
        /**
         * Session token returned with a successful login.
         */
        String token;
        int sex;
        String city;
        String address;
        String name;
        /**
         * 翻译服务的到期时间, 单位秒
         */
        long transDate;
        /**
         * Kept as text, not parsed into a time here.
         */
        String changetime;
        String phone;
        /**
         * 1 表示翻译员, 其他为普通用户
         */
        int type;

        public long getId() {
            return id;
        }

        public String getToken() {
            return token;
        }

        public int getSex() {
            return sex;
        }

        public String getCity() {
            return city;
        }

        public String getAddress() {
            return address;
        }

        public String getName() {
            return name;
        }

        public long getTransDate() {
            return transDate;
        }

        public String getChangetime() {
            return changetime;
        }

        public String getPhone() {
            return phone;
        }

        public int getType() {
            return type;
        }
    }
}
