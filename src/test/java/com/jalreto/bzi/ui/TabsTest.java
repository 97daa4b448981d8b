/*
 * Tests the tab screens, either started directly or reached from the home screen through Categorii
 * with the categorii() helper, while type fills a form field. The PDF edition is downloaded with
 * progress into the BZI folder of external storage, or shown at once when the file is already
 * there. Contact and send-text check their fields and post messages that the test server records
 * in server.messages. The reporter screen opens each way to send plus the info page, and back
 * buttons finish screens. The tab flow from Articole unwinds by results to the home screen without
 * setting finish_all_app.
 */
package com.jalreto.bzi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ZoomControls;

import com.jalreto.bzi.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/** The tab screens: PDF edition, contact, be a reporter, send text, info, static pages, and back. */
public class TabsTest extends AppTestBase {

	/**
	 * Categorii is opened from a loaded home screen so that it sits above MainPage as in real use.
	 */
	static Categorii categorii() {
		MainPage main = HomeListTest.loadedMain();
		click(main, R.id.ib_main_categorii);
		return next(main, Categorii.class);
	}

	static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void pdfEditionIsDownloadedWithProgressThenShownWithZoomControls() {
		Categorii categorii = categorii();
		click(categorii, R.id.ib_tab_editia_pdf);
		// Opening the PDF tab finishes Categorii rather than stacking on it.
		assertTrue(categorii.isFinishing());
		EditiaPDF pdf = next(categorii, EditiaPDF.class);
		RelativeLayout layout = (RelativeLayout) pdf.findViewById(R.id.pdflayout);
		// Two children: the document view, then the zoom controls.
		waitFor(() -> layout.getChildCount() == 2);
		// Progress reaches 100 once the whole file is downloaded.
		assertEquals(100, pdf.mProgressDialog.getProgress());
		// The edition is saved as BZI/editia-12-12.pdf in external storage.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "BZI/editia-12-12.pdf").length() > 0);
		// The document view is labelled with the opened file's name, which shows that the
		// downloaded file was the one opened.
		assertEquals("editia-12-12.pdf", layout.getChildAt(0).getContentDescription());
		assertTrue(layout.getChildAt(1) instanceof ZoomControls);
	}

	@Test
	public void pdfEditionAlreadyThereIsShownWithoutDownloading() throws Exception {
		File folder = new File(Environment.getExternalStorageDirectory(), "BZI");
		folder.mkdirs();
		// A non-empty file that begins with a PDF header is put where the download would go.
		Files.write(new File(folder, "editia-12-12.pdf").toPath(), "%PDF-1.4".getBytes());
		EditiaPDF pdf = start(EditiaPDF.class);
		RelativeLayout layout = (RelativeLayout) pdf.findViewById(R.id.pdflayout);
		waitFor(() -> layout.getChildCount() == 2);
		// No progress dialog is ever created, so nothing was downloaded.
		assertNull(pdf.mProgressDialog);
	}

	@Test
	public void contactChecksTheFieldsThenSendsTheMessage() {
		Despre_bzi contact = start(Despre_bzi.class);
		type(contact, R.id.et_contact_nume, "Maria Ionescu");
		type(contact, R.id.et_contact_email, "maria@example.com");
		// The description field is still empty, so an error dialog shows instead of sending.
		click(contact, R.id.ib_trimite_mesaj);
		assertEquals(contact.getString(R.string.text_contact_insert_err), dialogMessage());
		type(contact, R.id.et_contact_descriere, "Va rog sa scrieti despre parcul nou.");
		click(contact, R.id.ib_trimite_mesaj);
		assertEquals(contact.getString(R.string.mesaj_coment), dialogMessage());
		// The server records each posted form as a map of field names to values; the first holds
		// the name and the "contact" action.
		assertEquals("Maria Ionescu", server.messages.get(0).get("full_name"));
		assertEquals("contact", server.messages.get(0).get("action"));
	}

	@Test
	public void beAReporterOpensEachWayToSendAndTheInfo() {
		Fii_reporter_bzi reporter = start(Fii_reporter_bzi.class);
		click(reporter, R.id.lay_fii_rep_trim_txt);
		next(reporter, TrimiteText.class);
		click(reporter, R.id.lay_fii_rep_incarc_foto);
		next(reporter, IncarcaFoto.class);
		click(reporter, R.id.lay_fii_rep_incarc_audio);
		next(reporter, IncarcaAudio.class);
		click(reporter, R.id.lay_fii_rep_incarc_video);
		next(reporter, IncarcaVideo.class);
		click(reporter, R.id.button_info);
		next(reporter, Info.class);
	}

	@Test
	public void sendTextSendsTheFieldsAndClosesWithTheSuccessMessage() {
		TrimiteText text = start(TrimiteText.class);
		type(text, R.id.et_trimite_txt_nume, "Ion");
		type(text, R.id.et_trimite_txt_mesaj, "Groapa mare pe strada Lunga.");
		click(text, R.id.btn_trimite_txt_send_mes);
		// The success dialog shows only after the message has been sent.
		assertEquals(text.getString(R.string.succ_imesaj), dialogMessage());
		assertEquals("Groapa mare pe strada Lunga.", server.messages.get(0).get("message"));
		clickOk();
		assertTrue(text.isFinishing());
	}

	@Test
	public void sendTextWithoutAMessageKeepsTheForm() {
		TrimiteText text = start(TrimiteText.class);
		// A message of only spaces counts as empty, so nothing reaches the server.
		type(text, R.id.et_trimite_txt_mesaj, "   ");
		click(text, R.id.btn_trimite_txt_send_mes);
		assertEquals(text.getString(R.string.text_send_message_insert_err), dialogMessage());
		assertTrue(server.messages.isEmpty());
	}

	@Test
	public void infoButtonOpensInfoAndBackReturns() {
		Categorii categorii = categorii();
		click(categorii, R.id.button_info);
		Info info = next(categorii, Info.class);
		click(info, R.id.ib_back_info);
		assertTrue(info.isFinishing());
		// Back from Info finishes only Info; Categorii stays open under it.
		assertFalse(categorii.isFinishing());
	}

	@Test
	public void tabsOpenTheirScreensAndBackUnwindsToTheHomeScreen() {
		MainPage main = HomeListTest.loadedMain();
		click(main, R.id.ib_main_categorii);
		Categorii categorii = next(main, Categorii.class);
		clickRow((ListView) categorii.findViewById(R.id.lv_categorii), 0);
		Articole articole = next(categorii, Articole.class);
		click(articole, R.id.ib_tab_despre_bzi);
		// A tab opened from Articole finishes Articole.
		assertTrue(articole.isFinishing());
		Despre_bzi contact = next(articole, Despre_bzi.class);
		click(contact, R.id.ib_contact_back);
		assertTrue(contact.isFinishing());
		// Returning the finished Articole's result to Categorii makes Categorii finish as well,
		// and the same step then reaches MainPage.
		returnTo(categorii, articole);
		assertTrue(categorii.isFinishing());
		returnTo(main, categorii);
		assertFalse(main.isFinishing());
		// finish_all_app stays false, so the home screen is not asked to close.
		assertFalse(MainPage.finish_all_app);
	}

	@Test
	public void staticPagesShowWithTheirBackButton() {
		// Each page is started on its own, with no screen under it.
		Activity[] pages = { start(IstoricBZI.class), start(RedactieBZI.class), start(TermeniSiConditii.class) };
		int[] backs = { R.id.ib_istoric_bzi_back, R.id.ib_redactie_bzi_back, R.id.ib_termeni_si_conditii_back };
		for (int i = 0; i < pages.length; i++) {
			click(pages[i], backs[i]);
			assertTrue(pages[i].isFinishing());
		}
	}
}
