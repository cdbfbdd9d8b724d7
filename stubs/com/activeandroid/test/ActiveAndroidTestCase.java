// Replacement for ActiveAndroid's test base class: a JUnit TestCase, so subclasses get its asserts.
package com.activeandroid.test;

import junit.framework.TestCase;

public abstract class ActiveAndroidTestCase extends TestCase {
}
