/*
 * Prints the fixed text tve to standard output.
 */
package com.caldanor.tve;

/**
 * 包信息定义
 *
 */
class PackageInfo {

    public void common() {
        System.out.println("tve");
    }

}
