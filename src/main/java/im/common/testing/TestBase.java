/*
 * Base for test classes, so JUnit assertion methods can be called without qualification.
 */
package im.common.testing;

import org.junit.Assert;

public class TestBase extends Assert {
}
