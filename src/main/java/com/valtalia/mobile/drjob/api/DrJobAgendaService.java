package com.valtalia.mobile.drjob.api;

import com.activeandroid.query.Select;
import com.valtalia.mobile.drjob.model.RendezVous;
import com.valtalia.mobile.drjob.providers.CalendarContentProviderManager;
import com.valtalia.mobile.drjob.providers.CalendarServiceException;
import com.valtalia.mobile.drjob.providers.model.Event;
import com.valtalia.mobile.drjob.providers.model.Reminder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps each RendezVous row in the local database paired with a calendar event, whose id is stored
 * in the rendezvous as a decimal string.
 */
public class DrJobAgendaService {

	private static final String TAG = "DrJobAgendaService";

	CalendarContentProviderManager _provider;
	private static final int JOB_INDEX = 0;
	private static final int NOTES_INDEX = 1;

	public DrJobAgendaService() {
		
		try {
			_provider = CalendarContentProviderManager.getInstance();
		} catch (CalendarServiceException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The calendar manager, obtained again here when the constructor could not get it; if it still
	 * cannot be had, its failure is thrown instead of a null being used.
	 */
	private CalendarContentProviderManager provider() {
		if (_provider == null) {
			try {
				_provider = CalendarContentProviderManager.getInstance();
			} catch (CalendarServiceException e) {
				throw new IllegalStateException(e);
			}
		}
		return _provider;
	}

	public RendezVous getRendezVous(long id) {
		return RendezVous.load(RendezVous.class, id);
	}

	/**
	 * Get all the rendezvous, updated from their calendar events
	 */
	public List<RendezVous> getRendezVous() {

		List<RendezVous> rdvs = new Select().from(RendezVous.class)
				.orderBy("ZDATE ASC").execute();

		Iterator<RendezVous> i = rdvs.iterator();

		while (i.hasNext()) {

			RendezVous rdv = i.next();

			// The stored event id must parse as a long; a non-numeric id throws
			// NumberFormatException here.
			Event ev = provider().getEventById(Long.parseLong(rdv.getEventId()));
			// A missing event means it left the calendar. The rendezvous is then dropped through
			// the iterator, which avoids ConcurrentModificationException, and also from the
			// database, so the returned list holds only linked rows.
			if (ev != null) {

				// update the rendezvous
				rdv.setCompany(ev.getTitle());
				rdv.setDateTimestamp(ev.getDtstart());
				String[] descParsed = eventDescriptionParser(ev.getDescription());
				rdv.setJob(descParsed[JOB_INDEX]);
				rdv.setNotes(descParsed[NOTES_INDEX]);
				rdv.setPlace(ev.getEventLocation());

				// save the updated rdv
				rdv.save();

			} else {
				// the event has been deleted, then delete the rdv
				i.remove();
				rdv.delete();
			}

		}

		return rdvs;

	}

	public void saveRendezVous(RendezVous rdv) {
		// save on the agenda
		// save on the activerecord db
		rdv.setEventId(createEvent(rdv));
		rdv.save();

	}

	public void updateRendezVous(RendezVous rdv) {

		Event ev = provider().getEventById(Long.parseLong(rdv.getEventId()));

		// If the calendar event no longer exists, a new one is created and its id replaces the old
		// one before saving.
		if (ev != null) {
			updateEvent(ev, rdv);

		} else {
			rdv.setEventId(createEvent(rdv));
		}
		rdv.save();

	}

	public void deleteRendezVous(RendezVous rdv) {

		if (rdv != null) {
			// delete from agenda
			Event ev = provider()
					.getEventById(Long.parseLong(rdv.getEventId()));
			// The calendar event is deleted only if still present; the row is deleted either way.
			if (ev != null) {
				provider().deleteEvent(ev);
			}
			// delete from db
			rdv.delete();
		}

	}

	private String createEvent(RendezVous rdv) {
		Event ev = new Event();
		ev.setDescription(eventDescriptionEncoder(rdv.getJob(), rdv.getNotes()));
		ev.setTitle(rdv.getCompany());
		ev.setDtstart(rdv.getDateTimestamp());
		// 7200 * 1000 ms makes every event last two hours, e.g. a start of 1,000,000 ms ends at
		// 8,200,000 ms.
		ev.setDtend(rdv.getDateTimestamp() + 7200 * 1000);
		ev.setEventLocation(rdv.getPlace());

		// Two alarm reminders, one day (1440 minutes) and one hour before the start.
		Reminder remOneHour = new Reminder();
		remOneHour.setMethod(Reminder.ReminderMethod.ALARM);
		remOneHour.setMinutes(60);
		Reminder remOneDay = new Reminder();
		remOneDay.setMethod(Reminder.ReminderMethod.ALARM);
		remOneDay.setMinutes(24 * 60);
		List<Reminder> reminders = new ArrayList<Reminder>();
		reminders.add(remOneDay);
		reminders.add(remOneHour);
		ev.setReminders(reminders);
		Long eventId = provider().addEvent(ev);
		return Long.toString(eventId);
	}

	private void updateEvent(Event ev, RendezVous rdv) {
		ev.setDescription(eventDescriptionEncoder(rdv.getJob(), rdv.getNotes()));
		ev.setTitle(rdv.getCompany());
		ev.setDtstart(rdv.getDateTimestamp());
		ev.setDtend(rdv.getDateTimestamp() + 7200 * 1000);
		ev.setEventLocation(rdv.getPlace());

		Reminder remOneHour = new Reminder();
		remOneHour.setMethod(Reminder.ReminderMethod.ALARM);
		remOneHour.setMinutes(60);
		Reminder remOneDay = new Reminder();
		remOneDay.setMethod(Reminder.ReminderMethod.ALARM);
		remOneDay.setMinutes(24 * 60);
		List<Reminder> reminders = new ArrayList<Reminder>();
		reminders.add(remOneDay);
		reminders.add(remOneHour);
		ev.setReminders(reminders);
		provider().updateEvent(ev);
	}

	/**
	 * Reads back the layout written by eventDescriptionEncoder. "Poste: " and "Notes: " are both 7
	 * characters, and idx - 1 drops the newline. "Poste: Dev\nNotes: x" gives idx 11, job "Dev"
	 * and notes "x". A description edited in the calendar may lack either label or be null: without
	 * "Poste: " the job starts at the beginning; without "Notes: " it runs to the end and the notes
	 * are empty.
	 */
	private String[] eventDescriptionParser(String desc) {
		String[] descT = new String[2];
		String text = desc != null ? desc : "";
		int start = text.startsWith("Poste: ") ? 7 : 0;
		int idx = text.indexOf("Notes: ", start);
		String job = idx < 0 ? text.substring(start) : text.substring(start, Math.max(start, idx - 1));
		String notes = idx < 0 ? "" : text.substring(idx + 7);
		descT[JOB_INDEX] = job;
		descT[NOTES_INDEX] = notes;
		return descT;
	}

	private String eventDescriptionEncoder(String job, String notes) {
		return "Poste: " + job + "\n" + "Notes: " + notes;
	}

}
