/*
 * Declares an empty class with no fields or methods.
 */
package com.lormeria.cbod.flex.dao.module;

public class TestCaseModuleDAO {
}
