/*
 * Parcelable holder for one payment request's order, product, price and role fields, which K9Sdk
 * validates and passes on to a payment route. writeToParcel and the Parcel constructor must use
 * the same field order (three strings, three ints, then seven strings). Reordering only one side
 * silently shifts values into the wrong fields rather than failing. getShowMsg builds a multi-line
 * text summary of most fields.
 */
package com.k9.abstractsdk.out;

import android.os.Parcel;
import android.os.Parcelable;

public class K9PayParams implements Parcelable {

    private String gameOrderId;//cp订单号

    private String productName;//商品名称，如：10元宝，一袋钻石，不可为空

    /**
     * An int in fen, for example 600 for six yuan. K9Sdk.pay rejects zero or negative values, and
     * rhPay sends it as the "money" parameter.
     */
    private int price;//支付金额，单位：分

    /**
     * K9Sdk.pay rejects zero or negative counts.
     */
    private int buyNum;//购买数量

    /**
     * Carried through the parcel but neither validated by pay nor shown in getShowMsg.
     */
    private int balance;//帐号余额

    private String serverId;//服务器id

    private String serverName;//服务器名称

    private String roleId;//角色Id

    private String roleName;//角色名称

    private String roleLevel;//角色等级

    private String vip;//vip等级

    /**
     * Sent as "ext" on the server payment route.
     */
    private String extension;//扩展属性

    /**
     * Sent as "productBody" on the server payment route.
     */
    private String showGoodsName;//界面展示的商品名称, 如游戏内显示：10元宝，或者 5元新手大礼包

    public String getGameOrderId() {
        return gameOrderId;
    }

    public void setGameOrderId(String gameOrderId) {
        this.gameOrderId = gameOrderId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getShowGoodsName() {
        return showGoodsName;
    }

    public void setShowGoodsName(String showGoodsName) {
        this.showGoodsName = showGoodsName;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getBuyNum() {
        return buyNum;
    }

    public void setBuyNum(int buyNum) {
        this.buyNum = buyNum;
    }

    public int getBalance() {
        return balance;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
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

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    /**
     * Omits balance, serverName, vip and extension; unset strings appear as the text "null"
     * through concatenation.
     */
    public String getShowMsg() {
        return "订单号：" + gameOrderId + "\n商品名称：" + productName + "\n商品数量：" + buyNum + "\n展示商品名称：" + showGoodsName + "\n支付金额：" + price + "\n服务器id：" + serverId + "\n游戏内角色id:" + roleId + "\n名称：" + roleName + "\n等级：" + roleLevel;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format: showGoodsName follows productName, which differs from
        // declaration order, and the constructor below must mirror it.
        dest.writeString(this.gameOrderId);
        dest.writeString(this.productName);
        dest.writeString(this.showGoodsName);
        dest.writeInt(this.price);
        dest.writeInt(this.buyNum);
        dest.writeInt(this.balance);
        dest.writeString(this.serverId);
        dest.writeString(this.serverName);
        dest.writeString(this.roleId);
        dest.writeString(this.roleName);
        dest.writeString(this.roleLevel);
        dest.writeString(this.vip);
        dest.writeString(this.extension);
    }

    /**
     * Used by callers that fill fields via setters; ints start at 0, which pay rejects for price
     * and buyNum until they are set.
     */
    public K9PayParams() {
    }

    /**
     * Reads back in exactly the order writeToParcel wrote; strings written as null come back as
     * null.
     */
    protected K9PayParams(Parcel in) {
        this.gameOrderId = in.readString();
        this.productName = in.readString();
        this.showGoodsName = in.readString();
        this.price = in.readInt();
        this.buyNum = in.readInt();
        this.balance = in.readInt();
        this.serverId = in.readString();
        this.serverName = in.readString();
        this.roleId = in.readString();
        this.roleName = in.readString();
        this.roleLevel = in.readString();
        this.vip = in.readString();
        this.extension = in.readString();
    }

    /**
     * Required by the Parcelable contract so the platform can rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<K9PayParams> CREATOR = new Creator<K9PayParams>() {
        @Override
        public K9PayParams createFromParcel(Parcel source) {
            return new K9PayParams(source);
        }

        @Override
        public K9PayParams[] newArray(int size) {
            return new K9PayParams[size];
        }
    };
}
