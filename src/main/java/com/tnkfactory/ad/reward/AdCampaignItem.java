/*
 * Holds one reward action of an ad campaign, filled either from a server ValueObject through load
 * or from a Parcel. actionType decides which keys load reads and how getMessage builds the
 * user-facing text from server-configured templates and style resource ids. writeToParcel and
 * readParcel must keep the same field order, since a Parcel carries no field names.
 */
package com.tnkfactory.ad.reward;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.tnkfactory.ad.TnkStyle;
import com.tnkfactory.framework.vo.ValueObject;

public class AdCampaignItem implements Parcelable {
	protected int actionType = 0;
	protected long appId = 0;
	protected long campaignId = 0;
	protected int actionId = -1;
	protected String actionDesc = null;
	protected String userDesc = null;
	protected String pointUnit = null;
	protected long pointAmount = 0;

	public AdCampaignItem(int _actionType, ValueObject ip) {
		load(_actionType, ip);
	}

	/**
	 * For type 1 a userDesc always wins; otherwise actionId picks the text. Ids 0, 1, 4 and above
	 * 100 return directly, and ids above 100 carry an attendance count, e.g. 103 fills {attend}
	 * with 3. Ids 2 and 3 go through the builder, and any other id gives an empty string. Other
	 * types return userDesc or else actionDesc.
	 */
	protected String getMessage(Context context) {
		if (actionType == 1) {
			ServerConfig cfg = ServerConfig.getInstance();
			StringBuilder sb = new StringBuilder();
			if (userDesc != null) {
				sb.append(userDesc);
			} else {
				if (actionId == 3) {
					sb.append(cfg.specialActionMessage);
				} else if (actionId == 2) {
					sb.append(actionDesc);
				} else if (actionId == 1) {
					// 실행
					if (TnkStyle.resIdToastMessageCPE != 0) {
						return context.getResources().getString(TnkStyle.resIdToastMessageCPE);
					} else {
						// {unit} is replaced by pointUnit, e.g. with unit "P" the text "earn
						// {unit}" becomes "earn P".
						return ServerConfig.getInstance().executeMessage.replace("{unit}", pointUnit);
					}
				} else if (actionId == 0) {
					// 설치
					if (TnkStyle.resIdToastMessageCPI != 0) {
						return context.getResources().getString(TnkStyle.resIdToastMessageCPI);
					} else {
						// The API config's isWow flag chooses between the two install templates.
						final boolean isWow = ApiProvider.getInstance(context).getApi().config.isWow;
						if (isWow) {
							return ServerConfig.getInstance().wowInstallMessage.replace("{unit}", pointUnit);
						} else {
							return ServerConfig.getInstance().installMessage.replace("{unit}", pointUnit);
						}
					}
				} else if (actionId == 4) {
					return ServerConfig.getInstance().fixedActionMessage;
				} else if (actionId > 100) {
					// 출첵
					return ServerConfig.getInstance().attendMessage.replace("{attend}", String.valueOf(actionId - 100));
				}
			}
			return sb.toString();
		} else {
			if (userDesc != null) {
				return userDesc;
			} else {
				return actionDesc;
			}
		}
	}

	public AdCampaignItem(Parcel in) {
		readParcel(in);
	}

	public void load(int _actionType, ValueObject ip) {
		actionType = _actionType;
		appId = ip.getLong("app_id");
		// campaignId falls back to appId when cmpn_id is absent. Every other field keeps its
		// current value, or its default, when its key is missing.
		campaignId = ip.getLong("cmpn_id", appId);
		// Type 2 stores cpc_type in actionId and reads no point or user-description fields.
		if (actionType == 2) {
			actionId = ip.getInt("cpc_type", actionId);
			actionDesc = ip.getString("actn_desc", actionDesc);
		} else {
			actionId = ip.getInt("actn_id", actionId);
			pointUnit = ip.getString("pnt_unit", pointUnit);
			pointAmount = ip.getLong("pnt_amt", pointAmount);
			actionDesc = ip.getString("actn_desc", actionDesc);
			userDesc = ip.getString("user_desc", userDesc);
		}
	}

	/**
	 * Copies all eight fields from the given item.
	 */
	AdCampaignItem(AdCampaignItem item) {
		this.actionType = item.actionType;
		this.appId = item.appId;
		this.campaignId = item.campaignId;
		this.actionId = item.actionId;
		this.actionDesc = item.actionDesc;
		this.userDesc = item.userDesc;
		this.pointUnit = item.pointUnit;
		this.pointAmount = item.pointAmount;
	}

	/**
	 * Reads in exactly the order writeToParcel writes. AdItem reads its nested items through this
	 * same layout from the middle of its own parcel stream.
	 */
	public void readParcel(Parcel in) {
		actionType = in.readInt();
		appId = in.readLong();
		campaignId = in.readLong();
		actionId = in.readInt();
		actionDesc = in.readString();
		userDesc = in.readString();
		pointUnit = in.readString();
		pointAmount = in.readLong();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// For example, type 1 gives "(55:action=0,100P,desc)", type 2 gives "(55:cpc_type=1)", and
		// any other type gives "(55)".
		sb.append("(").append(campaignId);
		if (actionType == 1) {
			sb.append(":action=").append(actionId).append(",").append(pointAmount).append(pointUnit).append(",")
			        .append(actionDesc);
		} else if (actionType == 2) {
			sb.append(":cpc_type=").append(actionId);
		}
		sb.append(")");
		return sb.toString();
	}

	@Override
	public void writeToParcel(Parcel parcel, int flags) {
		parcel.writeInt(actionType);
		parcel.writeLong(appId);
		parcel.writeLong(campaignId);
		parcel.writeInt(actionId);
		parcel.writeString(actionDesc);
		parcel.writeString(userDesc);
		parcel.writeString(pointUnit);
		parcel.writeLong(pointAmount);
	}

	// Parcel을 Parcelable 객체로 변환할 클래스
	public static final Creator<AdCampaignItem> CREATOR = new Creator<AdCampaignItem>() {
		@Override
		public AdCampaignItem createFromParcel(Parcel pc) {
			return new AdCampaignItem(pc);
		}

		@Override
		public AdCampaignItem[] newArray(int size) {
			return new AdCampaignItem[size];
		}
	};
}
