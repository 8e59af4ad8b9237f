/*
 * Checks that jniSignatureToMethod turns a slash-separated class name, a method name, a JNI
 * descriptor and a static flag into the matching reflected Method, and that it gives null when any
 * part fails to match or to parse.
 */
package com.zenvania.jni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenvania.appjni.AppJNIHelper;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JNIHelperTest {

	@Test
	public void signatureFindsTheMethodOfThoseTypes() throws Exception {
		assertEquals(AppJNIHelper.class.getMethod("showUI", String.class, String.class, Map.class),
				JNIHelper.jniSignatureToMethod("com/zenvania/appjni/AppJNIHelper", "showUI",
						"(Ljava/lang/String;Ljava/lang/String;Ljava/util/Map;)Ljava/lang/String;", true));
		assertEquals(Arrays.class.getMethod("fill", long[].class, int.class, int.class, long.class),
				JNIHelper.jniSignatureToMethod("java/util/Arrays", "fill", "([JIIJ)V", true));
		assertEquals(Arrays.class.getMethod("deepEquals", Object[].class, Object[].class),
				JNIHelper.jniSignatureToMethod("java/util/Arrays", "deepEquals", "([Ljava/lang/Object;[Ljava/lang/Object;)Z", true));
		// charAt is an instance method, so the flag must be false.
		assertEquals(String.class.getMethod("charAt", int.class),
				JNIHelper.jniSignatureToMethod("java/lang/String", "charAt", "(I)C", false));
		assertEquals(Math.class.getMethod("max", double.class, double.class),
				JNIHelper.jniSignatureToMethod("java/lang/Math", "max", "(DD)D", true));
	}

	@Test
	public void noSuchMethodGivesNull() {
		// static where it is not, another return type, other parameters, no such class, bad text
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/String", "charAt", "(I)C", true));
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/String", "charAt", "(I)I", false));
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/Math", "max", "(FD)D", true));
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/Nothing", "max", "(DD)D", true));
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/Math", "max", "(DD", true));
		// Ljava/lang/String) lacks the semicolon that ends a class name, so the descriptor does
		// not parse.
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/String", "valueOf", "([CLjava/lang/String)V", true));
		// Q is no descriptor letter.
		assertNull(JNIHelper.jniSignatureToMethod("java/lang/Math", "max", "(DQ)D", true));
	}
}
