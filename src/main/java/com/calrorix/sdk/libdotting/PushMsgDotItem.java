/*
 * Event record for push messages that are received, shown or clicked. Its key adds the message
 * type, source and id that the Builder copies after applyTo. Only clicks count as click actions.
 */
package com.calrorix.sdk.libdotting;

public class PushMsgDotItem extends DotItem {
	public static final int FUNC_TYPE_RECEIVE = 1; //接受
	public static final int FUNC_TYPE_SHOW = 2; //展示
	public static final int FUNC_TYPE_CLICK = 3; //点击

	private int msgType;
	private String source;
	private String msgId;

	/**
	 * Public, unlike the other items' constructors, so instances can be made without the Builder;
	 * those have no EventTime.
	 */
	public PushMsgDotItem() {
		type = "04";
	}

	@Override
	protected String buildKey() {
		// Layout is: version, type "04", and the operation type cut to one character (12 gives
		// "1"). Then come the message type in unpadded lowercase hex (10 gives "a"), a 5-character
		// source, a 24-character id, number, button text and link hash. Extensions are not
		// appended.
		StringBuilder buffer = new StringBuilder(getVersion());
		//类别
		buffer.append(type);
		// 功能(操作)类别
		buffer.append(TedDotting.alignString("" + getFunctionType(), 1));
		// 推送消息类别
		buffer.append(Integer.toHexString(msgType));
		// 消息来源
		buffer.append(TedDotting.alignString(source, 5));
		// 消息id
		buffer.append(TedDotting.alignString(msgId, 24));
		// 号码
		buffer.append(getNumber());
		// 按钮文字
		buffer.append(getButtonText());
		// 按钮地址
		buffer.append(getButtonLinkMd5());
		return buffer.toString();
	}

	/** whether this is a click action. */
	@Override
	public boolean isClickAction() {
		return getFunctionType() == FUNC_TYPE_CLICK;
	}

	public static class Builder extends DotItem.Builder<PushMsgDotItem> {
		private int msgType;
		private String source;
		private String msgId;

		/** set msgType */
		public Builder setMsgType(int msgType) {
			this.msgType = msgType;
			return this;
		}

		/** set source */
		public Builder setSource(String source) {
			this.source = source;
			return this;
		}

		/** set msgId */
		public Builder setMsgId(String msgId) {
			this.msgId = msgId;
			return this;
		}

		/** build dot entity */
		@Override
		public PushMsgDotItem build() {
			PushMsgDotItem item = PushMsgDotItem.newInstance();
			applyTo(item);
			item.msgType = this.msgType;
			item.source = source;
			item.msgId = msgId;
			return item;
		}
	}

	/** new instance */
	private static PushMsgDotItem newInstance() {
		return new PushMsgDotItem();
	}
}
