/*
 * Checks rules in the SDK's utility and constant classes as plain JUnit without a Robolectric
 * runner. It covers parameter checking in StringUtils, name-to-id lookups in AlgorithmConstants,
 * the 24-hour rule in TimeUtils, and the mapping of server result codes in NetResultConstant. Each
 * test feeds in values and compares the returned codes or strings.
 */
package com.renlelio.mkey.sof.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.renlelio.mkey.sof.constant.AlgorithmConstants;
import com.renlelio.mkey.sof.constant.NetResultConstant;
import com.renlelio.mkey.sof.constant.ResultCodeConstant;
import com.renlelio.mkey.sof.entity.NetResultVo;
import com.renlelio.mkey.sof.entity.ResultVo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class KeySdkRulesTest {

    /**
     * Only the pin entry varies; month and user are always present and non-empty, so any refusal
     * comes from pin.
     */
    private static ResultVo check(Object pin) {
        Map<String, Object> params = new HashMap<>();
        params.put("month", 12);
        params.put("user", new Object());
        params.put("pin", pin);
        return StringUtils.checkParams(params);
    }

    @Test
    public void checkParamsRefusesMissingAndEmptyValuesNamingTheKey() {
        assertEquals(ResultCodeConstant.SAR_OK.getResultCode(), check("123456").getResultCode());
        assertEquals(ResultCodeConstant.SAR_OK.getResultCode(), check(new byte[] {1}).getResultCode());
        ResultVo nul = check(null);
        assertEquals(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode(), nul.getResultCode());
        assertTrue(nul.getResultDesc().contains("pin"));
        assertEquals(ResultCodeConstant.SAR_IN_DATA_ERR.getResultCode(), check("").getResultCode());
        assertEquals(ResultCodeConstant.SAR_IN_DATA_LEN_ERR.getResultCode(), check(new byte[0]).getResultCode());
    }

    @Test
    public void algorithmNamesMapToKeyNamesAndIds() {
        assertEquals("RSA", AlgorithmConstants.getAsyNameByAsyAlgName("RSA"));
        assertEquals("SM2", AlgorithmConstants.getAsyNameByAsyAlgName("SM2_1"));
        // Only the suffixed name maps: "SM2_1" gives "SM2", while bare "SM2" returns null.
        assertNull(AlgorithmConstants.getAsyNameByAsyAlgName("SM2"));
        assertEquals(0x00010000, AlgorithmConstants.getAsyAlgByAsyAlgName("RSA"));
        assertEquals(0x00020100, AlgorithmConstants.getAsyAlgByAsyAlgName("SM2_1"));
        assertEquals(0x00030100, AlgorithmConstants.getAsyAlgByAsyAlgName("THRESHOLD"));
        // SM3 is 1: the signer exports the public key for SM3's Z value only then.
        assertEquals(1, AlgorithmConstants.getHashAlgBySignAlgName("SM3_SM2"));
        // Hash ids by signing name: SM3 is 1, SHA-1 is 2, SHA-256 is 4.
        assertEquals(2, AlgorithmConstants.getHashAlgBySignAlgName("SHA1_RSA"));
        assertEquals(4, AlgorithmConstants.getHashAlgBySignAlgName("SHA256_RSA"));
        assertEquals("SM2", AlgorithmConstants.getAsyNameBySignAlgName("SM3_SM2"));
        assertEquals("RSA", AlgorithmConstants.getAsyNameBySignAlgName("SHA256_RSA"));
        assertEquals(0x00000401, AlgorithmConstants.getSymmAlgBySymmAlgName("SM4_ECB"));
    }

    @Test
    public void timeIsValidOnceTwentyFourHoursHavePassed() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        long now = System.currentTimeMillis();
        assertFalse(TimeUtils.isTimeValid(format.format(new Date(now - 23L * 3600 * 1000))));
        assertTrue(TimeUtils.isTimeValid(format.format(new Date(now - 25L * 3600 * 1000))));
        assertFalse(TimeUtils.isTimeValid("not a time"));
    }

    /**
     * Wraps a server code with a fixed description so the unknown-code case can show it carried
     * through.
     */
    private static ResultVo transfer(String code) {
        NetResultVo net = new NetResultVo();
        net.setResultCode(code);
        net.setResultDesc("系统异常");
        return NetResultConstant.transferSOFResultVo(net);
    }

    @Test
    public void networkCodesMapToTheCodesTheESealSdkKnows() {
        assertEquals(0x0B000056, transfer("0005").getResultCode());
        assertEquals(0x0B000013, transfer("0090").getResultCode());
        assertEquals(0x0B000011, transfer("0050").getResultCode());
        assertEquals(0x0B000030, transfer("9000").getResultCode());
        ResultVo unknown = transfer("9999");
        assertEquals(ResultCodeConstant.SAR_UNKNOWN_ERR.getResultCode(), unknown.getResultCode());
        assertTrue(unknown.getResultDesc().endsWith("(系统异常)"));
        assertNull(transfer(""));
        assertNull(NetResultConstant.transferSOFResultVo(null));
    }
}
