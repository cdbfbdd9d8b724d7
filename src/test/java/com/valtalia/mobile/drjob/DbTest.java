/*
 * Runs the app's storage paths under Robolectric after Host.registerStandIns. It covers an
 * appointment's save, read, update and delete cycle through DrJobAgendaService, a calendar lookup
 * that fails and then recovers, and the fixed order and counts of coaching themes, their pages,
 * checklist entries and cheat archives. It also checks RSS items filtered to one appointment,
 * newest first.
 */
package com.valtalia.mobile.drjob;

import com.valtalia.mobile.drjob.activities.CheckListActivity;
import com.valtalia.mobile.drjob.activities.CoachMeActivity;
import com.valtalia.mobile.drjob.activities.SplashScreenActivity;
import com.valtalia.mobile.drjob.api.DrJobAgendaService;
import com.valtalia.mobile.drjob.api.RssService;
import com.valtalia.mobile.drjob.fragments.CoachMeFragment;
import com.valtalia.mobile.drjob.model.Cheat;
import com.valtalia.mobile.drjob.model.Check;
import com.valtalia.mobile.drjob.model.Guidance;
import com.valtalia.mobile.drjob.model.Guidances;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.model.RendezVousRssItem;
import com.valtalia.mobile.drjob.providers.CalendarContentProviderManager;
import com.valtalia.mobile.drjob.providers.CalendarServiceException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

/** The app's own reads and writes of its database. */
@RunWith(RobolectricTestRunner.class)
public class DbTest {

	@Before
	public void setUp() throws Exception {
		Host.registerStandIns();
	}

	@Test
	public void rendezVousIsStoredUpdatedAndDeleted() {
		DrJobAgendaService service = new DrJobAgendaService();
		RendezVous rdv = new RendezVous("Acme", "Développeur");
		// Takes whole minutes since the epoch, adds 3 × 24 × 60 = 4320, and scales back to
		// milliseconds. The result is a time three days ahead with zero seconds, which the
		// read-back below must match exactly.
		long date = (System.currentTimeMillis() / 60000 + 3 * 24 * 60) * 60000;
		rdv.setDateTimestamp(date);
		rdv.setPlace("Lyon");
		rdv.setPlaceLatitude(45.76f);
		rdv.setPlaceLongitude(4.84f);
		rdv.setNotes("Apporter le CV");
		service.saveRendezVous(rdv);

		RendezVous back = service.getRendezVous(rdv.getId());
		assertEquals(date, back.getDateTimestamp());
		assertEquals("Acme", back.getCompany());
		assertEquals("Développeur", back.getJob());
		assertEquals("Lyon", back.getPlace());
		// A zero delta demands that the stored floats come back bit for bit.
		assertEquals(45.76f, back.getPlaceLatitude(), 0f);
		assertEquals(4.84f, back.getPlaceLongitude(), 0f);
		assertEquals("Apporter le CV", back.getNotes());
		// The event id read back must equal the one on the object that was saved.
		assertEquals(rdv.getEventId(), back.getEventId());

		back.setCompany("Beta");
		back.setNotes("Arriver tôt");
		service.updateRendezVous(back);
		List<RendezVous> all = service.getRendezVous();
		// One row after the update shows that updateRendezVous changed the row in place instead of
		// adding another.
		assertEquals(1, all.size());
		assertEquals(rdv.getId(), all.get(0).getId());
		assertEquals("Beta", all.get(0).getCompany());
		assertEquals("Arriver tôt", all.get(0).getNotes());

		service.deleteRendezVous(all.get(0));
		// After deletion, a lookup by id yields null rather than throwing.
		assertNull(service.getRendezVous(rdv.getId()));
		assertTrue(service.getRendezVous().isEmpty());
	}

	@Test
	public void aCalendarMissingAtFirstIsReportedThenUsedOnceThere() throws Exception {
		ShadowContentResolver.reset(); // no calendar provider yet
		assertThrows(CalendarServiceException.class, CalendarContentProviderManager::getInstance);
		// The service is built while the lookup still fails, and the save after re-registering
		// must succeed, so the service cannot depend on a calendar found at construction.
		DrJobAgendaService service = new DrJobAgendaService();
		Host.registerStandIns();
		service.saveRendezVous(new RendezVous("Acme", "Dev"));
		assertEquals("Acme", service.getRendezVous().get(0).getCompany());
	}

	@Test
	public void themesAndTheirPagesComeInOrder() {
		List<Guidances> themes = CoachMeFragment.getAll();
		assertEquals(7, themes.size());
		assertEquals("Se préparer", themes.get(0).getTitle());
		assertEquals("Après l'entretien", themes.get(6).getTitle());
		int pages = 0;
		for (int i = 0; i < themes.size(); i++) {
			// Theme indices run from 1 in list order.
			assertEquals(i + 1, themes.get(i).getIndex());
			// as the owl's menu hands the theme to CoachMeActivity
			List<Guidance> sheets = CoachMeActivity.getAll(null, themes.get(i).getIdentifier());
			assertTrue(themes.get(i).getTitle(), sheets.size() >= 2);
			for (int j = 0; j < sheets.size(); j++) {
				assertEquals(themes.get(i).getIdentifier(), sheets.get(j).getParentId());
				assertEquals(j + 1, sheets.get(j).getIndex());
			}
			pages += sheets.size();
		}
		// Seven themes of at least two pages each make 16 pages in all.
		assertEquals(16, pages);
		// Identifier 2 is looked up directly, and its first page text is checked by prefix only.
		assertTrue(CoachMeActivity.getAll(null, 2).get(0).getText()
				.startsWith("Préparez une présentation"));
	}

	@Test
	public void checksAndCheatsComeInOrder() {
		List<Check> checks = CheckListActivity.getAll();
		String[] titles = { "CV imprimé", "Convocation", "Tenue", "Trajet", "Questions" };
		assertEquals(titles.length, checks.size());
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], checks.get(i).getTitle());
		}
		assertEquals("Emportez deux exemplaires de votre CV.", checks.get(0).getComment());

		List<Cheat> cheats = SplashScreenActivity.getAll();
		String[] archives = { "avant.zip", "jour.zip", "apres.zip" };
		assertEquals(archives.length, cheats.size());
		for (int i = 0; i < archives.length; i++) {
			assertEquals(archives[i], cheats.get(i).getArchive());
		}
		assertEquals("cheat_jour_on.png", cheats.get(1).getPictoOnUrl());
		assertEquals("cheat_jour_off.png", cheats.get(1).getPictoOffUrl());
	}

	@Test
	public void storedNewsComeNewestFirstForTheirAppointment() {
		RendezVous mine = new RendezVous("Acme", "Dev");
		mine.save();
		RendezVous other = new RendezVous("Beta", "Dev");
		other.save();
		// The items are saved out of publication order, so the expected order proves that getFeeds
		// sorts newest first rather than by insertion.
		long[] published = { 1000, 3000, 2000 };
		for (long pub : published) {
			new RendezVousRssItem(mine.getId(), "n" + pub, "d", "http://localhost/" + pub, 5000, pub)
					.save();
		}
		// This item belongs to the other appointment and is published later than all of mine, yet
		// it must not appear in mine's list.
		new RendezVousRssItem(other.getId(), "autre", "d", "http://localhost/x", 5000, 4000).save();

		List<RendezVousRssItem> items = new RssService().getFeeds(mine, false);
		assertEquals(3, items.size());
		assertEquals("n3000", items.get(0).getTitle());
		assertEquals("n2000", items.get(1).getTitle());
		assertEquals("n1000", items.get(2).getTitle());
		// Links come back as the strings that were stored.
		assertEquals("http://localhost/3000", items.get(0).getLink());
		assertEquals(1, new RssService().getFeeds(other, false).size());
	}
}
