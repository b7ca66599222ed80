package com.ralvinex.utils;

/**
 * The pages LoginFragment can show, one holder each.
 */
public enum HolderType {
    LOGIN,
    ONE_KEY_REGIN,
    PHONE_REGIN,
    PHONE_REGIN_SECURITY_CODE,
    FIND_PWD_GET_CODE,
    FIND_PWD_RESET,
    REGIN_SUCCESS,
    LOGIN_LOADING,
    LOGIN_TYPE,
    MG_ACCOUNT_LOGIN,
    MG_ACCOUNT_REGISTER,
    MG_RESET_CONFIRM
}
