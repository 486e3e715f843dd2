/*
 * Event record for app-bar actions such as message, contacts and USP menus and bubbles. Its
 * Builder copies the shared DotItem fields through applyTo and then sets its own fee flag and
 * package name. buildKey serializes everything into one fixed-order key string. Because
 * isClickAction returns true, every item of this type is treated as immediate by
 * DotItem.isImmediate.
 */
package com.calrorix.sdk.libdotting;

/**
 * Dotting item for app bar.
 */
public class AppDotItem extends DotItem
{
	/**
	 * The message menu.
	 */
	public static final int FUNC_MESSAGE_MENU = 1;

	/**
	 * The contacts menu
	 */
	public static final int FUNC_CONTACTS_MENU = 2;

	/**
	 * The message bubble
	 */
	public static final int FUNC_MESSAGE_BUBBLE = 3;

	/**
	 * The USP menu
	 */
	public static final int FUNC_USP_MENU = 4;

	/**
	 * The USP bubble
	 */
	public static final int FUNC_USP_BUBBLE = 5;
	
	/** open */
	public static final int FUNC_TYPE_OPEN = 1;
	
	/** download */
	public static final int FUNC_TYPE_DOWNLOAD = 2;
	
	/** download success */
	public static final int FUNC_TYPE_DOWNLOAD_SUCC = 3;
	
	/** installed success */
	public static final int FUNC_TYPE_INSTALL_SUCC = 4;
	
	/** open apk market */
	public static final int FUNC_TYPE_OPEN_APP_MARKET = 5;

	/**
	 * Written into the key as a single digit: 1 when true, 0 otherwise.
	 */
	private boolean fee = false;

	/**
	 * Padded or cut to 24 characters in the key; null or empty becomes 24 zeros.
	 */
	private String packageName;
	
	private AppDotItem()
	{
		super();
		// Category code that follows the version at the start of every key of this type.
		type = "03";
	}

	/** new instance */
	static AppDotItem newInstance() {
		return new AppDotItem();
	}
	
	/** build dot key */
	@Override
	protected String buildKey() {
		// Key layout is: version, type "03", two-digit function, a fixed "00" sub-function,
		// two-digit operation type, fee digit, 24-character package name, number, button text,
		// then link hash. For example, FUNC_USP_MENU with FUNC_TYPE_DOWNLOAD appends "03", "04",
		// "00", "02" after the version. Any unknown code becomes "00".
		StringBuilder buffer = new StringBuilder(getVersion());
		
		// 类别
		buffer.append(type);
		
		// 功能
		switch (getFunction()) {
		case AppDotItem.FUNC_MESSAGE_MENU:
			buffer.append("01");
			break;
		case AppDotItem.FUNC_CONTACTS_MENU:
			buffer.append("02");
			break;
		case AppDotItem.FUNC_MESSAGE_BUBBLE:
			buffer.append("03");
			break;
		case AppDotItem.FUNC_USP_MENU:
			buffer.append("04");
			break;
		case AppDotItem.FUNC_USP_BUBBLE:
			buffer.append("05");
			break;
		default:
			buffer.append("00");
		}
		
		// 子功能
		buffer.append("00");
		
		// 功能(操作)类别
		switch (getFunctionType()) {
		case AppDotItem.FUNC_TYPE_OPEN:
			buffer.append("01");
			break;
		case AppDotItem.FUNC_TYPE_DOWNLOAD:
			buffer.append("02");
			break;
		case AppDotItem.FUNC_TYPE_DOWNLOAD_SUCC:
			buffer.append("03");
			break;
		case AppDotItem.FUNC_TYPE_INSTALL_SUCC:
			buffer.append("04");
			break;
		case AppDotItem.FUNC_TYPE_OPEN_APP_MARKET:
			buffer.append("05");
			break;
		default:
			buffer.append("00");
		}
		
		// 是否计费
		buffer.append(fee ? 1 : 0);
		
		// 包名
		buffer.append(TedDotting.alignString(packageName, 24));
		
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
		// Every app item counts as a click, so isImmediate is always true for this type.
		return true;
	}
	
	public static class Builder extends DotItem.Builder<AppDotItem> {
		private boolean fee = false;
		private String packageName;
		
		/** set fee */
		public Builder setFee(boolean fee) {
			this.fee = fee;
			return this;
		}
		
		/** set package name */
		public Builder setPackageName(String packageName) {
			this.packageName = packageName;
			return this;
		}
		
		/** build dot entity */
		@Override
		public AppDotItem build() {
			AppDotItem dot = AppDotItem.newInstance();
			// applyTo runs first; fee and package name are then copied because only this subclass
			// holds them.
			applyTo(dot);
			dot.fee = this.fee;
			dot.packageName = this.packageName;
			return dot;
		}
	}
}
