/*
 * Checks that MD5Utils.getToken joins the parameters in key order, whatever order the HashMap
 * iterates in, and hashes them to one fixed lower-case hex digest.
 */
package fenlavo.stormcancer.util;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class MD5UtilsTest {

    @Test
    public void tokenIsMd5OfParamsSortedByKey() {
        Map<String, String> params = new HashMap<>();
        params.put("pageNo", "1");
        params.put("name", "张三");
        params.put("mobile", "13800000000");
        // md5("mobile=13800000000&name=张三&pageNo=1"), UTF-8, lower-case hex
        assertEquals("e57ccf8f1f81f3c20aaea8f036d9a9d0", MD5Utils.getToken(params));
    }
}
