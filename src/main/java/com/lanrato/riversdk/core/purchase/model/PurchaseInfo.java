/*
 * Carries one purchase order as plain mutable fields, set through setters and read back through
 * getters. Implementing Serializable is what lets the object be put into an Intent as an extra.
 * Nothing checks the values, so any string may be null and purchaseType may hold any int.
 */
package com.lanrato.riversdk.core.purchase.model;

import java.io.Serializable;

/**
 * The game's order: what to buy, for which role, and purchaseType 1 (in-app item) or 2
 * (subscription). Travels between screens as an intent extra.
 */
public class PurchaseInfo implements Serializable {

    /**
     * All string fields stay null until their setters run.
     */
    private String productId;
    private String serverId;
    private String roleId;
    private String roleName;
    private String roleLevel;
    private String cpOrderId;
    private String remark;
    /**
     * Defaults to 0 when setPurchaseType is never called, a value that is neither 1 nor 2.
     */
    private int purchaseType;

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public void setCpOrderId(String cpOrderId) {
        this.cpOrderId = cpOrderId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getPurchaseType() {
        return purchaseType;
    }

    public void setPurchaseType(int purchaseType) {
        this.purchaseType = purchaseType;
    }

    @Override
    public String toString() {
        // Lists every field, printing unset strings as null; a fresh object gives productId=null
        // through remark=null and purchaseType=0, which suits log lines.
        return "PurchaseInfo{productId=" + productId + ", serverId=" + serverId + ", roleId=" + roleId
                + ", roleName=" + roleName + ", roleLevel=" + roleLevel + ", cpOrderId=" + cpOrderId
                + ", remark=" + remark + ", purchaseType=" + purchaseType + "}";
    }
}
