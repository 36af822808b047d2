/*
 * Drives the offerwall shown as a dialog over a member's page, from consent through joining a
 * campaign to sending a customer-support inquiry, against a local offerwall server. The helpers
 * chain: open shows the dialog, and openAndAgree accepts the data-use consent and waits for
 * campaign rows. join opens a campaign's detail and then the store, support opens the inquiry
 * dialog with that campaign picked, and fill types the form. Assertions read the visible texts,
 * started intents, the server's recorded inquiries and credits, and the recorded SDK events.
 */
package com.igaworks.adpopcorn

import android.app.Dialog
import android.content.pm.PackageInfo
import android.widget.EditText
import android.widget.ListView
import com.talrofen.kdol_flutter.Page
import com.talrofen.kdol_flutter.RecordingWebView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

/** The offerwall as a dialog over the app's activity (showOfferWallDialog) and its customer support, against the AdPopcorn stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [RecordingWebView::class])
class OfferWallDialogTest : StandInTest() {
    /** The member's page opens the offerwall dialog; the SDK's events are recorded. */
    private fun open(page: Page) {
        // Recording starts before the dialog opens so that the consent and close events land in
        // events.
        recordOfferwallEvents()
        AdPopcornManager.getInstance(page.activity).showOfferWallDialog(page.activity, "적립")
    }

    /** The member opens the offerwall dialog and agrees to the data use; the list loads. */
    private fun openAndAgree(page: Page): Dialog {
        open(page)
        // single fails unless exactly one OfferWallDialog is among the shown dialogs.
        val wall = Page.shownDialogs().single { it is OfferWallDialog }
        // Consent takes two taps, first the agreement message and then the agree text.
        click(page, dialog(), strings.agreementMessage)
        click(page, dialog(), strings.agreeText)
        // Waits up to 5 s for the campaign list to show rows.
        page.settle(5000) { rows(wall.window!!.decorView).isNotEmpty() }
        return wall
    }

    /** Taps the campaign's row, and joins it from its detail: the store opens. */
    private fun join(page: Page, wall: Dialog, title: String) {
        tap(page, wall.window!!.decorView, title)
        click(page, dialog(), strings.participateText)
        page.settle(5000) { shadowOf(page.activity).peekNextStartedActivity() != null }
        // The campaign's package is not installed, so joining sends the member to its store
        // details.
        assertEquals("market://details?id=com.kdol.sample.rpg", shadowOf(page.activity).nextStartedActivity.dataString)
    }

    /** Opens the support dialog and picks the campaign to ask about. */
    private fun support(page: Page, wall: Dialog, title: String): Dialog {
        click(page, wall, strings.csTitle)
        val support = dialog()
        page.settle(5000) { find(support.window!!.decorView, strings.campaignSelectText)?.isShown == true }
        click(page, support, strings.campaignSelectText)
        // The campaign picker must be the only ListView in the dialog on top, and its first item
        // must be the joined campaign.
        val picker = all(dialog().window!!.decorView, ListView::class.java).single()
        assertEquals(title, picker.adapter.getItem(0))
        picker.performItemClick(null, 0, 0)
        page.settle()
        return support
    }

    /** Fills the install inquiry's form: name, phone, the e-mail's id (at the first domain) and the message. */
    private fun fill(support: Dialog, emailId: String, message: String) {
        val inputs = all(support.window!!.decorView, EditText::class.java)
        // Each field is found by its hint plus the required-field suffix. A changed hint, or two
        // fields with the same hint, makes single throw.
        mapOf(strings.nameHint to "김하은", strings.phoneHint to "01012345678", strings.emailIdHint to emailId, strings.messageHint to message)
            .forEach { (hint, text) -> inputs.single { it.hint?.toString() == hint + strings.requiredHintSuffix }.setText(text) }
    }

    @Test
    fun theOfferwallDialogJoinsACampaignAndItsSupportSendsAnInquiryAboutIt() {
        val page = memberPage()
        val wall = openAndAgree(page)
        // The header shows the title passed to showOfferWallDialog, the support title and the
        // member's cash.
        assertTrue(Page.texts(wall.window!!.decorView).containsAll(listOf("적립", strings.csTitle, "1,870 ", "캐시")))
        assertTrue(rows(wall.window!!.decorView).values.containsAll(listOf("퍼즐 팡팡 설치하기", "몬스터 RPG 설치 후 실행", "쇼핑몰 둘러보기")))

        join(page, wall, "몬스터 RPG 설치 후 실행") // not installed: the detail, then the store
        val support = support(page, wall, "몬스터 RPG 설치 후 실행") // an install: name, phone, e-mail and message
        assertTrue(support is CsDialog)
        fill(support, "haeun", "설치했는데 적립이 안 돼요")
        // The one checkbox is the inquiry's agreement, which the next test leaves unticked.
        all(support.window!!.decorView, CheckboxImageView::class.java).single().performClick()
        click(page, support, strings.sendButtonText)
        page.settle(5000) { find(dialog().window!!.decorView, strings.submitSuccessMessage) != null }
        // The server stores an inquiry as the campaign id, the full e-mail and the message, joined
        // by |. The e-mail is the typed id at the first domain.
        assertEquals(listOf("ap-cpe-rpg|haeun@gmail.com|설치했는데 적립이 안 돼요"), server.inquiries("1001"))
        click(page, dialog(), strings.confirmText)
        assertTrue(!support.isShowing)

        // Back closes the offerwall. Over the whole flow only the agreed and closed events are
        // recorded, in that order.
        wall.onBackPressed()
        page.settle()
        assertTrue(!wall.isShowing)
        assertEquals(listOf("agreed", "closed"), events)
    }

    @Test
    fun anInquiryIsNotSentUntilItsAgreementIsTicked() {
        val page = memberPage()
        val wall = openAndAgree(page)
        join(page, wall, "몬스터 RPG 설치 후 실행")
        val support = support(page, wall, "몬스터 RPG 설치 후 실행")
        fill(support, "haeun", "설치했는데 적립이 안 돼요")
        click(page, support, strings.sendButtonText)
        // Waits up to 3 s for an inquiry that must never come, so the empty list means the send
        // was refused rather than slow.
        page.settle(3000) { server.inquiries("1001").isNotEmpty() }
        assertEquals(emptyList<String>(), server.inquiries("1001"))
    }

    @Test
    fun refusingConsentClosesTheOfferwallDialog() {
        val page = memberPage()
        open(page)
        click(page, dialog(), strings.disagreeText)
        // Disagreeing closes every dialog, the offerwall included, and records disagreed before
        // closed.
        assertTrue(Page.shownDialogs().none { it.isShowing })
        assertEquals(listOf("disagreed", "closed"), events)
    }

    @Test
    fun anInstalledCampaignIsCreditedAndInTheSupportsHistory_andAnInquiryWithABadEmailIsNotSent() {
        val page = memberPage()
        val wall = openAndAgree(page)
        join(page, wall, "몬스터 RPG 설치 후 실행")
        // Installing the package after joining makes the next tap on the same row report the
        // install instead of opening the detail.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kdol.sample.rpg" })
        tap(page, wall.window!!.decorView, "몬스터 RPG 설치 후 실행") // joined and installed: the install is reported
        page.settle(5000) { find(dialog().window!!.decorView, strings.rewardCompletedMessage) != null }
        // The install credits 1500 to member 1001 on the server.
        assertEquals(1500L, server.credited("1001"))
        click(page, dialog(), strings.confirmText)

        val support = support(page, wall, "몬스터 RPG 설치 후 실행")
        click(page, support, strings.rewardHistoryButtonText)
        val history = dialog()
        // History rows come from the server, so this waits until more than one text shows. Index 1
        // is the campaign and index 2 its credit line.
        page.settle(5000) { Page.texts(history.window!!.decorView).size > 1 }
        val shown = Page.texts(history.window!!.decorView)
        assertEquals("몬스터 RPG 설치 후 실행", shown[1])
        assertTrue(shown[2].startsWith("+1,500 캐시"))
        history.onBackPressed()

        // An e-mail id written in Hangul is invalid, so a warning toast shows and nothing reaches
        // the server.
        fill(support, "하은", "적립 내역을 확인해 주세요")
        click(page, support, strings.sendButtonText)
        page.settle(1000)
        assertEquals(strings.invalidEmailWarning, ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<String>(), server.inquiries("1001"))
    }
}
