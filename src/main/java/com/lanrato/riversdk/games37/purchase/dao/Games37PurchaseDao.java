/*
 * Supplies one shared Games37PurchaseDao, a PurchaseDao subclass that adds no members of its own;
 * the private constructor leaves getInstance as the only way to obtain it.
 */
package com.lanrato.riversdk.games37.purchase.dao;

import com.lanrato.riversdk.core.purchase.dao.PurchaseDao;

public class Games37PurchaseDao extends PurchaseDao {

    public static final String TAG = "Games37PurchaseDao";

    private Games37PurchaseDao() {

    }

    /**
     * Volatile so a thread that sees a non-null instance also sees it fully constructed under the
     * double-checked locking below.
     */
    private static volatile Games37PurchaseDao instance;

    public static Games37PurchaseDao getInstance() {
        if (instance == null) {
            synchronized (Games37PurchaseDao.class) {
                if (instance == null) {
                    instance = new Games37PurchaseDao();
                }
            }
        }

        return instance;
    }

}
