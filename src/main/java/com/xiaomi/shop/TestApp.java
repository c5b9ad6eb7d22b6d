/*
 * Empty instrumentation test case with no test methods of its own.
 */
package com.xiaomi.shop;

import android.test.InstrumentationTestCase;

public class TestApp extends InstrumentationTestCase {
}
