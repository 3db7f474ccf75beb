package fenteza.transport.app.events;

import java.util.List;

import fenteza.transport.app.model.ArrivalReminder;

/**
 * Posted on the EventBus when a reminder call to the server ends. Adding sets the reminder (null
 * on failure); listing sets the reminders (null on failure); deleting sets the reminder and
 * isDeletedEvent, which is true on success and null on failure.
 */
public class ArrivalReminderSentEvents {

    private ArrivalReminder reminder;
    private List<ArrivalReminder> reminders;
    private Boolean isDeletedEvent;

    public ArrivalReminder getReminder() {
        return reminder;
    }

    public void setReminder(ArrivalReminder reminder) {
        this.reminder = reminder;
    }

    public List<ArrivalReminder> getReminders() {
        return reminders;
    }

    public void setReminders(List<ArrivalReminder> reminders) {
        this.reminders = reminders;
    }

    public Boolean getIsDeletedEvent() {
        return isDeletedEvent;
    }

    public void setIsDeletedEvent(Boolean isDeletedEvent) {
        this.isDeletedEvent = isDeletedEvent;
    }
}
