/*
 * ActiveAndroid model stored in the MockModel table; it declares no columns of its own.
 */
package com.activeandroid.test;

import com.activeandroid.Model;
import com.activeandroid.annotation.Table;

@Table(name = "MockModel")
public class MockModel extends Model {
}
