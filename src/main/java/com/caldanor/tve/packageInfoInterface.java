/*
 * Any implementor must live in com.caldanor.tve, since the interface is package-private.
 */
package com.caldanor.tve;

/**
 * Package-private interface with a single no-argument method test().
 */
interface packageInfoInterface {

    void test();
}
