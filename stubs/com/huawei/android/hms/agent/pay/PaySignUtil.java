// Stand-in for the HMS agent's pay signing helper (com.huawei.android.hms.agent.pay.PaySignUtil).
// The sign text of a set of fields is "name=value" pairs sorted by name and joined by "&",
// leaving out "sign" and empty values.
package com.huawei.android.hms.agent.pay;

import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public final class PaySignUtil {

    private static String signText(Map<String, ?> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, ?> field : new TreeMap<>(fields).entrySet()) {
            if ("sign".equals(field.getKey()) || field.getValue() == null || "".equals(field.getValue().toString())) {
                continue;
            }
            text.append(text.length() == 0 ? "" : "&").append(field.getKey()).append('=').append(field.getValue());
        }
        return text.toString();
    }

    public static String getStringForSign(ProductPayRequest request) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("merchantId", request.merchantId);
        fields.put("applicationID", request.applicationID);
        fields.put("productNo", request.productNo);
        fields.put("requestId", request.requestId);
        fields.put("sdkChannel", request.sdkChannel);
        fields.put("urlVer", request.urlVer);
        fields.put("merchantName", request.merchantName);
        fields.put("serviceCatalog", request.serviceCatalog);
        fields.put("extReserved", request.extReserved);
        return signText(fields);
    }

    /**
     * Puts "sign" into params: the lower-case hex MD5 of their sign text followed by the secret key.
     */
    public static HashMap<String, String> getSignature(HashMap<String, String> params, String secretKey) throws IOException {
        byte[] digest;
        try {
            digest = MessageDigest.getInstance("MD5").digest((signText(params) + secretKey).getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new IOException(e);
        }
        StringBuilder hex = new StringBuilder();
        for (byte b : digest) {
            hex.append(String.format("%02x", b));
        }
        params.put("sign", hex.toString());
        return params;
    }

    /**
     * True only when the result's signature (SHA256withRSA, Base64) verifies its sign text with the
     * pay public key (Base64 X.509).
     */
    public static boolean checkSign(ProductPayResultInfo result, String publicKey) {
        Map<String, Object> fields = new HashMap<>();
        fields.put("returnCode", result.getReturnCode());
        fields.put("requestId", result.getRequestId());
        fields.put("errMsg", result.getErrMsg());
        try {
            Signature verifier = Signature.getInstance("SHA256withRSA");
            verifier.initVerify(KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey))));
            verifier.update(signText(fields).getBytes("UTF-8"));
            return verifier.verify(Base64.getDecoder().decode(result.getSign()));
        } catch (Exception e) {
            return false;
        }
    }
}
