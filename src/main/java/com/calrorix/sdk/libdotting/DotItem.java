/*
 * Base type for dotting events. Subclasses supply buildKey, which serializes their fields into a
 * key string, and isClickAction, which decides urgency. Shared fields are filled only by a
 * Builder's applyTo, which also stamps the first EventTime. getGeneratedKey builds the key lazily
 * and caches it. from(Cursor) rebuilds a keyless item from a stored row so that TedDotting can
 * upload it as a count-and-time list.
 */
package com.calrorix.sdk.libdotting;

import android.database.Cursor;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Dotting entity.
 */
public abstract class DotItem
{
	/** separator */
	public static final String SEPARATOR = "|";
	
	/**
	 * Default business id: 24 zeros, the width used when no id is set.
	 */
	public static final String ZERO_24 = "000000000000000000000000";
	
	/**
	 * Pairs a count with a 14-character timestamp; TedDotting uploads the two joined as count
	 * followed by time.
	 */
	public static class EventTime {
		private final String time;
		private int count;
		
		public EventTime(int count) {
			this.count = count;
			// The yyyyMMddHHmmss pattern yields exactly 14 characters, so alignString leaves it
			// unchanged.
			time = TedDotting.alignString(
					new SimpleDateFormat("yyyyMMddHHmmss").format(System.currentTimeMillis()), 14);
		}
		
		/**
		 * Used for values read back from storage; the time string is kept as given.
		 */
		public EventTime(String time, int count) {
			this.count = count;
			this.time = time;
		}
		
		public int getCount() {
			return count;
		}
		
		public String getTime() {
			return time;
		}
	}
	
	protected String type; 
	
	private int function;
	private int subFunction;
	private int functionType;
	private int position;
	private String businessId = ZERO_24;
	private int count;
	/**
	 * The defaults are zero-filled to fixed widths (20 for the number, 15 for button text, 32 for
	 * the link hash), so keys keep their layout when nothing was set.
	 */
	private String number = TedDotting.alignString(null, 20);
	private String buttonText = TedDotting.alignString(null, 15);
	private String buttonLinkMd5 = TedDotting.alignString(null, 32);
	
	/**
	 * applyTo adds one entry and from adds at most one.
	 */
	protected List<EventTime> eventTimeList = new ArrayList<EventTime>(3);
	
	private String generatedKey;
	
	private String[] extensions;
	
	private boolean immediate;
	
	protected DotItem() {}

	/** function */
	public int getFunction() 
	{
		return function;
	}

	/** subfunction */
	public int getSubFunction() {
		return subFunction;
	}

	/** function type */
	public int getFunctionType() 
	{
		return functionType;
	}

	/** position */
	public int getPosition()
	{
		return position;
	}

	/** business id */
	public String getBusinessId() 
	{
		return businessId;
	}

	/** count */
	public int getCount() 
	{
		return count;
	}

	/** number */
	public String getNumber() 
	{
		return number;
	}

	/** Button text */
	public String getButtonText()
	{
		return buttonText;
	}

	/** link md5 */
	public String getButtonLinkMd5() {
		return buttonLinkMd5;
	}

	/** event time */
	public List<EventTime> getEventTimeList()
	{
		return eventTimeList;
	}
	
	/** Get primary key */
	public String getGeneratedKey() {
		// Built on first use and cached. If buildKey returns null or empty, it is rebuilt on each
		// call. Items made by from have a buildKey that returns null, so without a stored key this
		// stays null.
		if (TextUtils.isEmpty(generatedKey)) {
			generatedKey = buildKey();
		}
		return generatedKey;
	}
	
	/** dotting immediatly */
	public boolean isImmediate() {
		if (immediate) {
			return true;
		} else {
			return isClickAction();
		}
	}
	
	/** Returns the new DotItem from cursor */
	public static DotItem from(Cursor cursor) {
		// Anonymous subclass with no key layout of its own. It reports no click and leaves
		// immediate false, so isImmediate is false for it.
		DotItem dot = new DotItem() {
			@Override
			protected String buildKey() {
				return null;
			}

			@Override
			public boolean isClickAction() {
				return false;
			}			
		};
		
		if (cursor != null) {
			// Expected columns: 0 is the key, 1 the item count, 2 the event time, and 3 the event
			// count.
			if (!cursor.isNull(0) && !TextUtils.isEmpty(cursor.getString(0))) {
				dot.generatedKey = cursor.getString(0);
			}
			if (!cursor.isNull(1)) {
				dot.count = cursor.getInt(1);
			}
			
			String time = null;
			int count = 0;
			
			if (!cursor.isNull(2) && !TextUtils.isEmpty(cursor.getString(2))) {
				time = cursor.getString(2);
			}
			if (!cursor.isNull(3)) {
				count = cursor.getInt(3);
			}
			
			// An EventTime is added only when the time is non-empty and the count is non-zero;
			// otherwise the list stays empty and uploads as an empty array.
			if (!TextUtils.isEmpty(time) && (count != 0)) {
				EventTime eventTime = new EventTime(time, count);
				dot.eventTimeList.add(eventTime);
			}
		}
		
		return dot;
	}
	
	/** append extends attribute */
	protected final void appendExtensions(StringBuilder builder) {
		// Null or zero-length arrays add nothing. A single entry, or the last one, is skipped when
		// null or empty. Middle entries are skipped only when null. For example, {"a", null, "b"}
		// appends "ab".
		if (extensions == null)
			return;
		final int l = extensions.length;
		switch (l) {
		case 0:
			return;
			
		case 1:
			if (!TextUtils.isEmpty(extensions[0]))
				builder.append(extensions[0]);
			return;
		}
		
		for (int i = 0; i < l - 1; ++i) {
			if (extensions[i] != null)
				builder.append(extensions[i]);
		}
		
		if (!TextUtils.isEmpty(extensions[l - 1]))
			builder.append(extensions[l - 1]);
	}

	/** build key */
	protected abstract String buildKey();
	
	/** dotting version */
	public String getVersion()
	{
		return TedDotting.VER;
	}
	
	/** whether this is a click action. */
	public abstract boolean isClickAction();
	
	private static final char[] HEX_DIGITS = new char[] {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
	
	/**
	 * Each byte becomes two lowercase hex digits, high nibble first. The 0x0f mask drops sign
	 * extension, so byte -1 gives "ff".
	 */
	private static String toHex(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder buffer = new StringBuilder(data.length * 2);
        for (byte b : data) {
            buffer.append(HEX_DIGITS[(b >> 4) & 0x0f]);
            buffer.append(HEX_DIGITS[b & 0x0f]);
        }
        return buffer.toString();
    }
	
	/** md5 by UTF-8 charset */
	private static String md5(String string) {
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return toHex(hash);
    }
	
	/** Dotting Builder */
	public static abstract class Builder<T extends DotItem> {
		private int function;
		private int subFunction;
		private int functionType;
		private int position;
		private String businessId = ZERO_24;
		private String number = TedDotting.alignString(null, 20);
		/**
		 * Becomes the count of the EventTime that applyTo creates; it defaults to 1.
		 */
		private int eventTimeType = 1;
		private String buttonText = TedDotting.alignString(null, 15);
		private String buttonLink = TedDotting.alignString(null, 32);
		private String[] extensions;
		
		private boolean immediate;
		
		/** set function */
		public Builder<T> setFunction(int function) {
			this.function = function;
			return this;
		}
		
		/** set sub function */
		public Builder<T> setSubFunction(int subFunction) {
			this.subFunction = subFunction;
			return this;
		}
		
		/** set function type */
		public Builder<T> setFunctionType(int type) {
			this.functionType = type;
			return this;
		}
		
		/** set position */
		public Builder<T> setPosition(int position) {
			this.position = position;
			return this;
		}
		
		/** set business id */
		public Builder<T> setBusinessId(String id) {
			this.businessId = id;
			return this;
		}
		
		/** dot event time */
		public Builder<T> setEventTimeType(int eventTimeType) {
			this.eventTimeType = eventTimeType;
			return this;
		}
		
		/** set phone number */
		public Builder<T> setNumber(String number) {
			this.number = TedDotting.alignString(number, 20);
			return this;
		}
		
		/** button text to upload */
		public Builder<T> setButtonText(String buttonText) {
			this.buttonText = TedDotting.alignString(buttonText, 15);
			return this;
		}
		
		/** button link md5 to upload */
		public Builder<T> setButtonLink(String link) {
			// A null or empty link keeps the 32-zero default; otherwise the MD5 hex, which is
			// already 32 characters, is stored.
			if (!TextUtils.isEmpty(link)) {
				this.buttonLink = TedDotting.alignString(DotItem.md5(link), 32);
			}			
			return this;
		}
		
		/** set extensions */
		public Builder<T> setExtension(String... extensions) {
			this.extensions = extensions;
			return this;
		}
		
		/** set whether dotting immediatly or not */
		public Builder<T> setIsImmediate(boolean immediate) {
			this.immediate = immediate;
			return this;
		}
		
		/** build dot entity */
		public abstract T build();
		
		/** apply to dot item */
		protected void applyTo(DotItem dot) {
			dot.function = this.function;
			dot.subFunction = this.subFunction;
			dot.functionType = this.functionType;
			dot.position = this.position;
			
			// An empty id set through setBusinessId leaves the item's ZERO_24 default in place.
			if (!TextUtils.isEmpty(this.businessId)) {
				dot.businessId = this.businessId;
			}			
			// Each applyTo call appends a new EventTime stamped with the current time, so applying
			// twice to one item adds two entries.
			dot.eventTimeList.add(new EventTime(eventTimeType));
			
			dot.number = this.number;
			
			dot.buttonText = this.buttonText;
			
			dot.buttonLinkMd5 = this.buttonLink;
			
			// A null array leaves the item's extensions null, so appendExtensions adds nothing.
			if (extensions != null) {
				dot.extensions = extensions;
			}
			
			dot.immediate = this.immediate;
		}
	}
}
