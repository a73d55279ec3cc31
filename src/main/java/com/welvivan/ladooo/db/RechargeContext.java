/*
 * Holds the user's recharge choices in one static instance that is loaded from and written to a
 * fixed file path. getInstance loads the instance on first use, and readFromDisk creates and saves
 * a fresh one when nothing could be read. Setters change only the in-memory object, so saveToDisk
 * must be called for a change to persist.
 */
package com.welvivan.ladooo.db;

import com.welvivan.ladooo.recharge.Circles;
import com.welvivan.ladooo.recharge.Operators;
import com.welvivan.ladooo.recharge.RechargeModel;
import com.welvivan.ladooo.recharge.RedeemOptions;
import com.welvivan.ladooo.utils.PulsaFreeUtils;

import java.io.Serializable;
import java.util.List;

// Globally held state of the current recharge process, persisted to disk.
public class RechargeContext implements Serializable{
	/**
	 * Shared instance; it stays null until getInstance or readFromDisk runs.
	 */
	public static RechargeContext rechargeContext;
	private RedeemOptions redeemOptions;
	private List<RedeemOptions> redeemOptionsList;
	private RedeemOptions paypal;
	private String paypalEmail;
	private String mobileNo;
	private Operators operators;
	private Circles circle;
	private String amount;
	private String productId;
	private RechargeModel rechargeModel;

	public  static RechargeContext getInstance() {
		if (rechargeContext == null) {
			readFromDisk();
		}
		
		return rechargeContext;
	}

	/**
	 * Writes the shared static instance, not any particular receiver, to the same path
	 * readFromDisk reads.
	 */
	public static void saveToDisk() {
		PulsaFreeUtils.writeObjectToDisk(
				"/data/data/com.welvivan.ladooo/RechargeContext.dat",
				rechargeContext);
	}

	/**
	 * Replaces rechargeContext with whatever is read, so unsaved in-memory changes are lost. When
	 * the read gives null, a new empty context is created and written out at once.
	 */
	public static void readFromDisk() {
		rechargeContext = (RechargeContext) PulsaFreeUtils
				.readObjectFromDisk("/data/data/com.welvivan.ladooo/RechargeContext.dat");
		if (rechargeContext == null) {
			rechargeContext = new RechargeContext();
			saveToDisk();
		}
	}

	/**
	 * Lazily picks the first redeem option whose name equals "paypal", ignoring case, and caches
	 * it. Returns null when none matches, and the search repeats on later calls until one does.
	 * redeemOptionsList must be set before the first call.
	 */
	public RedeemOptions getPayPal() {
		if (paypal == null) {
			for(RedeemOptions option:this.redeemOptionsList){
				if(option.getRedeemName().equalsIgnoreCase("paypal") ){
					this.setPayPal(option);
					break;
				}
			}
			return paypal;
		} else
			return paypal;
	}

	public void setPayPal(RedeemOptions paypal) {
		this.paypal = paypal;
	}

	public String getPaypalEmail() {
		return paypalEmail;
	}

	public void setPaypalEmail(String paypalEmail) {
		this.paypalEmail = paypalEmail;
	}

	public List<RedeemOptions> getRedeemOptionsList() {
		return redeemOptionsList;
	}

	public void setRedeemOptionsList(List<RedeemOptions> redeemOptions) {
		this.redeemOptionsList = redeemOptions;
	}

	public RedeemOptions getRedeemOptions() {
		return redeemOptions;
	}

	public void setRedeemOptions(RedeemOptions redeemOptions) {
		this.redeemOptions = redeemOptions;
	}

	public String getMobileNo() {
		return mobileNo;
	}

	public void setMobileNo(String mobileNo) {
		this.mobileNo = mobileNo;
	}

	public Operators getOperators() {
		return operators;
	}

	public void setOperators(Operators operators) {
		this.operators = operators;
	}

	public Circles getCircle() {
		return circle;
	}

	public void setCircle(Circles circle) {
		this.circle = circle;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public RechargeModel getRechargeModel() {
		return rechargeModel;
	}

	public void setRechargeModel(RechargeModel rechargeModel) {
		this.rechargeModel = rechargeModel;
	}

	
}
