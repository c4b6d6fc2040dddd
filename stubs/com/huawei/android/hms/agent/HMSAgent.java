// Stand-in for the Huawei HMS agent (com.huawei.android.hms.agent.HMSAgent). Game login gives one
// player per process. Pay knows the products in Pay.PRODUCTS and answers every pay request with
// user cancel (30000): it never takes a payment. Answers come on the main looper.
package com.huawei.android.hms.agent;

import android.os.Handler;
import android.os.Looper;

import com.huawei.android.hms.agent.game.handler.LoginHandler;
import com.huawei.android.hms.agent.pay.handler.GetProductDetailsHandler;
import com.huawei.android.hms.agent.pay.handler.ProductPayHandler;
import com.huawei.hms.support.api.entity.game.GameUserData;
import com.huawei.hms.support.api.entity.pay.ProductDetail;
import com.huawei.hms.support.api.entity.pay.ProductDetailRequest;
import com.huawei.hms.support.api.entity.pay.ProductFailObject;
import com.huawei.hms.support.api.entity.pay.ProductPayRequest;
import com.huawei.hms.support.api.pay.ProductDetailResult;
import com.huawei.hms.support.api.pay.ProductPayResultInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class HMSAgent {

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    public static final class Game {

        /** The player signed in on this install; the stand-in keeps one per process. */
        private static final String PLAYER_ID = UUID.randomUUID().toString();

        public static void login(final LoginHandler handler, int forceLogin) {
            String ts = String.valueOf(System.currentTimeMillis());
            String authSign = UUID.nameUUIDFromBytes((PLAYER_ID + ts).getBytes()).toString();
            final GameUserData user = new GameUserData(PLAYER_ID, "Player " + PLAYER_ID.substring(0, 8), 1, ts, authSign);
            post(() -> handler.onResult(0, user));
        }
    }

    public static final class Pay {

        public static final int PAY_CANCEL = 30000;

        /** The products on sale; the example or a test fills this list. */
        public static final List<ProductDetail> PRODUCTS = new ArrayList<>();

        /** Answers the requested product numbers ("a|b") that are on sale, and the others as failed. */
        public static void getProductDetails(ProductDetailRequest request, final GetProductDetailsHandler handler) {
            List<ProductDetail> found = new ArrayList<>();
            List<ProductFailObject> failed = new ArrayList<>();
            for (String productNo : request.productNos.split("\\|")) {
                ProductDetail match = null;
                for (ProductDetail product : PRODUCTS) {
                    if (product.getProductNo().equals(productNo)) {
                        match = product;
                    }
                }
                if (match != null) {
                    found.add(match);
                } else {
                    failed.add(new ProductFailObject(productNo, -1, "product not on sale"));
                }
            }
            final ProductDetailResult result = new ProductDetailResult(request.requestId, found, failed);
            post(() -> handler.onResult(0, result));
        }

        public static void productPay(ProductPayRequest request, final ProductPayHandler handler) {
            final ProductPayResultInfo payInfo = new ProductPayResultInfo(PAY_CANCEL, request.requestId, null, null);
            post(() -> handler.onResult(PAY_CANCEL, payInfo));
        }
    }
}
