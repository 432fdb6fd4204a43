/*
 * Supplies three small tests for the TestNG listener to observe. The first is a data-driven pass
 * carrying ByteApiInfo metadata and a nested expectation object, the second a data-driven test
 * whose only argument is null, and the third a failure thrown with no assertion in its body. Under
 * AssertAssertion's scan the first two bodies count as asserting and the third does not.
 */
package tools.testng;

import com.alibaba.fastjson.JSONObject;

import org.testng.Assert;
import org.testng.annotations.DataProvider;
import org.testng.annotations.Test;

import tools.annotation.ByteApiInfo;
import tools.utils.SignUtil;

/**
 * Run by TestngListenerTest through its own TestNG, with the listener registered.
 */
public class ListenerSample {

    @DataProvider
    public Object[][] signData() {
        JSONObject expect = new JSONObject();
        // The expected length sits under returnJSONObject.length, which is where the test reads
        // it.
        expect.put("returnJSONObject", new JSONObject().fluentPut("length", 40));
        return new Object[][]{{"sample-key", expect}};
    }

    @Test(dataProvider = "signData")
    @ByteApiInfo(interName = "SignUtil", methodName = "signGen", interPath = "tools.utils")
    public void sampleSignatureLength(String key, JSONObject expect) throws Exception {
        int length = SignUtil.signGen(key, "1611030012", "1").length();
        Assert.assertEquals(length, expect.getJSONObject("returnJSONObject").getIntValue("length"));
    }

    @DataProvider
    public Object[][] nullData() {
        return new Object[][]{{null}};
    }

    @Test(dataProvider = "nullData")
    public void sampleNullArgument(String value) {
        Assert.assertNull(value);
    }

    @Test
    public void sampleFailureWithoutAssertion() {
        // The thrown exception makes this a failure with a message and stack trace but no
        // assertion.
        throw new IllegalStateException("sample failure");
    }
}
