/*
 * Event record for underline and card bubbles. Its Builder adds nothing beyond the shared fields.
 * buildKey serializes those fields, including position and business id, in a fixed order. Only the
 * click operation counts as a click action.
 */
package com.calrorix.sdk.libdotting;

public class BubbleDotItem extends DotItem
{
	/** underline bubble */
	public static final int FUNC_UNDERLINE_BUBBLE = 1;
	/** card bubble */
	public static final int FUNC_CARD_BUBBLE = 2;
	
	/** click */
	public static final int FUNC_TYPE_CLICK = 1;
	/** popup show */
	public static final int FUNC_TYPE_POPUP_SHOW = 2;
	/** first show */
	public static final int FUNC_TYPE_FIRST_SHOW = 3;
	/** history show */
	public static final int FUNC_TYPE_HISTORY_SHOW = 4;
	
	private BubbleDotItem()
	{
		super();
		// Category code that follows the version in every bubble key.
		type = "02";
	}

	/** new instance */
	static  BubbleDotItem newInstance() {
		 return new  BubbleDotItem();
	}	
	
	
	/** Dotting key */ 
	@Override
	protected String buildKey() {
		// Operation codes are written one higher than the constants: FUNC_TYPE_CLICK (1) appends
		// "02" and FUNC_TYPE_HISTORY_SHOW (4) appends "05", while unknown values give "00".
		// Position is appended as an unpadded decimal, so its width depends on the value.
		StringBuilder buffer = new StringBuilder(getVersion());
		
		// 类别
		buffer.append(type);
		
		// 功能
		switch (getFunction()) {
		case BubbleDotItem.FUNC_UNDERLINE_BUBBLE:
			buffer.append("01");
			break;
		case BubbleDotItem.FUNC_CARD_BUBBLE:
			buffer.append("02");
			break;
		default:
			buffer.append("00");
		}
		
		// 子功能
		buffer.append("00");
		
		// 功能(操作)类别
		switch (getFunctionType()) {
		case BubbleDotItem.FUNC_TYPE_CLICK:
			buffer.append("02");
			break;
		case BubbleDotItem.FUNC_TYPE_POPUP_SHOW:
			buffer.append("03");
			break;
		case BubbleDotItem.FUNC_TYPE_FIRST_SHOW:
			buffer.append("04");
			break;
		case BubbleDotItem.FUNC_TYPE_HISTORY_SHOW:
			buffer.append("05");
			break;
		default:
			buffer.append("00");
		}
		
		// 位置
		buffer.append(getPosition());
		
		// 业务标识
		buffer.append(getBusinessId());
		
		// 号码
		buffer.append(getNumber());
		
		// 按钮文字
		buffer.append(getButtonText());
		
		// 按钮地址
		buffer.append(getButtonLinkMd5());
		
		appendExtensions(buffer);
		return buffer.toString();
	}

	/** whether this is a click action. */
	@Override
	public boolean isClickAction() {
		// Only clicks count here; shows are recorded but are not immediate unless the builder set
		// immediate.
		return getFunctionType() == FUNC_TYPE_CLICK;
	}

	public static class Builder extends DotItem.Builder<BubbleDotItem> {
		/** build dot entity */
		@Override
		public BubbleDotItem build() {
			BubbleDotItem dot = BubbleDotItem.newInstance();
			applyTo(dot);
			return dot;
		}
	}
}
