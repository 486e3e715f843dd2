/*
 * Event record for menu shows and clicks. Its key encodes the menu kind, the menu level as the
 * sub-function, and the operation, followed by the shared fields. The Builder can replace the
 * category code through setTeam before it applies the shared fields.
 */
package com.calrorix.sdk.libdotting;

public class MenuDotItem extends DotItem
{
	/** First-level menu */
	public static final int MENU_LEVEL1 = 1;

	/** Second-level menu */
	public static final int MENU_LEVEL2 = 2;

	/** The message menu */
	public static final int FUNC_MESSAGE_MENU = 1;

	/** The contacts menu */
	public static final int FUNC_CONTACTS_MENU = 2;

	/** The T9 search menu */
	public static final int FUNC_T9SEARCH_MENU = 3;

	/** The USP menu */
	public static final int FUNC_USP_MENU = 4;

	/** The show */
	public static final int FUNC_TYPE_SHOW = 1;

	/** The click */
	public static final int FUNC_TYPE_CLICK = 2;
	
	private MenuDotItem() 
	{
		super();
		// Default category; build overwrites it with the Builder's team value.
		type = "01";
	}
	
	/** new instance */
	static MenuDotItem newInstance()
	{
		return new MenuDotItem();
	}

	/** build dotting key to string. */
	@Override
	protected String buildKey()
	{
		// Key layout is: version, type, function, menu level, operation, position, business id,
		// number, button text, link hash, then extensions. For example, FUNC_T9SEARCH_MENU,
		// MENU_LEVEL2 and FUNC_TYPE_CLICK append "03", "02", "02".
		StringBuilder buffer = new StringBuilder(getVersion());
		
		// 类别
		buffer.append(type);
		
		// 功能
		switch (getFunction()) 
		{
		case FUNC_MESSAGE_MENU:
			buffer.append("01");
			break;
		case FUNC_CONTACTS_MENU:
			buffer.append("02");
			break;
		case FUNC_T9SEARCH_MENU:
			buffer.append("03");
			break;
		case FUNC_USP_MENU:
			buffer.append("04");
			break;
		default:
			buffer.append("00");
		}
		
		// 子功能
		switch (getSubFunction()) {
		case MENU_LEVEL1:
			buffer.append("01");
			break;
		case MENU_LEVEL2:
			buffer.append("02");
			break;
		default:
			buffer.append("00");
		}
		
		// 功能(操作)类别
		switch (getFunctionType()) {
		case MenuDotItem.FUNC_TYPE_SHOW:
			buffer.append("01");
			break;
			
		case MenuDotItem.FUNC_TYPE_CLICK:
			buffer.append("02");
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
		return getFunctionType() == FUNC_TYPE_CLICK;
	}
	
	public static class Builder extends DotItem.Builder<MenuDotItem> {
		/**
		 * The default matches the constructor's "01"; any other value becomes the key's category
		 * code.
		 */
		private String team = "01";
		
		public Builder setTeam(String team) {
			this.team = team;
			return this;
		}
		
		@Override
		public MenuDotItem build() {
			MenuDotItem dot = MenuDotItem.newInstance();
			// Set before applyTo, which does not touch type, so the team value survives.
			dot.type = this.team;
			applyTo(dot);
			return dot;
		}
		
	}	
}
