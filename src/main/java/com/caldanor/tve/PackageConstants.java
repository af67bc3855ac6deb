package com.caldanor.tve;

/**
 * 包常量类
 *
 */
class PackageConstants {

    //错误码
    public static final String ERROE_CODE = "100001";
}
