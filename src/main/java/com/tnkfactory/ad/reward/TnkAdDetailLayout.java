/*
 * Plain value holder for the detail screen's look; every field is public and stays at zero or at
 * its default object until filled.
 */
package com.tnkfactory.ad.reward;

import java.io.Serializable;

/** The ad's detail screen: its layouts, the ids of its views, its texts and styles. */
public class TnkAdDetailLayout implements Serializable {
    public int layout, priceLayout, imgType;
    public String confirmText, confirmTextCPS;
    /**
     * Nested objects are Serializable too, so the whole layout serializes together with its tag,
     * label and action row styles.
     */
    public TnkAdTagLayout tag = new TnkAdTagLayout();
    public TnkAdTagLayout campn = new TnkAdTagLayout();
    public ActionItem actionItem = new ActionItem();
    public int idActionList, idDescButton, idAppDescSeparator, idAppDesc, idConfirm, idSecondConfirm, idSubtitle,
            idSecondSubtitle, idHeaderTitle, idHeaderTitleBg, idIcon, idJoinDesc, idOrgPrice, idPrdPrice, idPoint,
            idSecondPoint, idUnit, idSecondUnit, idAction, idTag, idCampnType, idCancel, idContent, idTitle, idSecondTitle;

    /** One row per campaign action. */
    public static class ActionItem implements Serializable {
        public int layout, idAction, idTag, idTagPoint, idTagUnit;
    }
}
