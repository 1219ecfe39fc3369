/*
 * Robolectric tests that drive VehicleDetailActivity, VehicleDbHelper and JobService together. All
 * tests share the application's database and job scheduler through the fields below. Each test
 * inserts rows or builds a Vehicle, starts the activity with that vehicle as an intent extra, acts
 * on it, then reads rows back by plate and looks up pending jobs by the plate's hashCode.
 */
package renberix.eu.eiuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toolbar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class VehicleDetailActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Current month (0-based) and year, taken once per test instance, so a vehicle given this
     * month is due now.
     */
    private final int month = Calendar.getInstance().get(Calendar.MONTH);
    private final int year = Calendar.getInstance().get(Calendar.YEAR);
    /**
     * One writable connection per test instance, used both to seed rows and to read back what the
     * activity wrote.
     */
    private final SQLiteDatabase db = new VehicleDbHelper(context).getWritableDatabase();
    private final JobScheduler scheduler = context.getSystemService(JobScheduler.class);

    /**
     * A null vehicle leaves out the extra entirely, which is how the error path is reached.
     */
    private ActivityController<VehicleDetailActivity> controller(Vehicle vehicle) {
        Intent intent = new Intent(context, VehicleDetailActivity.class);
        if (vehicle != null) intent.putExtra(VehicleDetailActivity.VEHICLE, vehicle);
        return Robolectric.buildActivity(VehicleDetailActivity.class, intent);
    }

    private VehicleDetailActivity start(Vehicle vehicle) {
        // setup() runs the activity through create, start and resume, so its views are filled in
        // before the asserts.
        return controller(vehicle).setup().get();
    }

    private static String text(VehicleDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Seeds an unpaid row for the current month with aviso 10, day 15, payment date 0 and next
     * year set to this year. Reading the row back gives a Vehicle carrying the database id.
     */
    private Vehicle insertUnpaid(String plate) {
        ContentValues values = new ContentValues();
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_MATRICULA, plate);
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_DESCRICAO, "Carro");
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_AVISO, 10);
        values.put(Vehicle.VeiculoENTRY.COLUMN_DIA, 15);
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_MES_DE_PAGAMENTO, month);
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_PAGO, 0);
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_DATA_DE_PAGAMENTO, 0);
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_PROXIMO_ANO, year);
        db.insert(Vehicle.VeiculoENTRY.TABLE_NAME, null, values);
        return read(plate);
    }

    private Vehicle read(String plate) {
        // Matches on plate only and returns the first row, or null when no row has that plate.
        try (Cursor cursor = db.query(Vehicle.VeiculoENTRY.TABLE_NAME, Vehicle.VeiculoENTRY.projection,
                Vehicle.VeiculoENTRY.COLUMN_NAME_MATRICULA + "=?", new String[]{plate}, null, null, null)) {
            return cursor.moveToFirst() ? Vehicle.convertFrom(cursor) : null;
        }
    }

    @Test
    public void viewShowsTheBannerOfEachCaseAndUpCloses() {
        // aviso 5, day 20 and the current month, unpaid, so the activity shows the red due banner
        // and the pay button.
        VehicleDetailActivity due = start(new Vehicle(1, "AA-00-BB", "Carro", 5, 20, month, 0, null, year));
        assertEquals("AA-00-BB", text(due, R.id.licence_plate_number));
        assertEquals("Carro", text(due, R.id.text_description));
        assertEquals("aviso 5 dias antes", text(due, R.id.tv_message));
        // The expected month name comes from Portuguese month names, uppercased and indexed by the
        // 0-based month.
        assertEquals(new DateFormatSymbols(new Locale("pt")).getMonths()[month].toUpperCase(), text(due, R.id.tv_month));
        assertEquals("20", text(due, R.id.tv_days));
        assertTrue(text(due, R.id.tv_extra_info).startsWith("Pague o Selo!\nJá só faltam "));
        assertEquals(due.getColor(R.color.colorRed),
                ((ColorDrawable) due.findViewById(R.id.tv_extra_info).getBackground()).getColor());
        assertEquals(View.VISIBLE, due.findViewById(R.id.fab).getVisibility());
        Toolbar toolbar = due.findViewById(R.id.toolbar);
        assertEquals("Veículo", toolbar.getTitle().toString());
        assertNotNull(toolbar.getNavigationIcon());
        shadowOf(due).clickMenuItem(android.R.id.home);
        assertTrue(due.isFinishing());

        // (month + 1) % 12 picks next month, wrapping December (11) to January (0), so the payment
        // is not yet due.
        VehicleDetailActivity upToDate = start(new Vehicle(1, "AA-00-BB", "Carro", 5, 20, (month + 1) % 12, 0, null, year));
        assertEquals("Selo em dia!", text(upToDate, R.id.tv_extra_info));
        assertEquals(View.GONE, upToDate.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void withoutVehicleShowsErrorAndFinishesButRecreationKeepsIt() {
        // With no extra the activity shows the "ERRO" toast and finishes.
        assertTrue(start(null).isFinishing());
        assertEquals("ERRO", ShadowToast.getTextOfLatestToast());

        Bundle state = new Bundle();
        // The saved state carries the vehicle, so the rebuilt activity shows it even though its
        // intent has no extra.
        controller(new Vehicle("AA-00-BB", "Carro")).setup().saveInstanceState(state);
        VehicleDetailActivity restored = controller(null).setup(state).get();
        assertEquals("AA-00-BB", text(restored, R.id.licence_plate_number));
    }

    @Test
    public void payRecordsThePaymentAndSchedulesTheReminder() {
        VehicleDetailActivity activity = start(insertUnpaid("AA-00-BB"));
        // Clicking pay runs the payment path, which finishes the activity.
        activity.findViewById(R.id.fab).performClick();
        assertTrue(activity.isFinishing());

        Vehicle paid = read("AA-00-BB");
        assertEquals(1, paid.getPago());
        assertEquals(year + 1, paid.getProximoAno());
        // The stored payment time must fall within the last minute, which shows it was stamped at
        // click time.
        assertTrue(System.currentTimeMillis() - paid.getAnoDePagamento().getTime() < 60000);
        JobInfo job = scheduler.getPendingJob("AA-00-BB".hashCode());
        assertEquals("AA-00-BB", job.getExtras().getString(JobService.MATRICULA));
        // The expected latency follows the scheduling formula, using the seeded aviso of 10.
        assertEquals(TimeUnit.DAYS.toMillis(paid.numberOfDayToPayment() - 10), job.getMinLatencyMillis());

        // Starting the activity with the row as read back shows the green "paid" banner and hides
        // the pay button.
        VehicleDetailActivity reopened = start(paid);
        assertTrue(text(reopened, R.id.tv_extra_info).startsWith("O seu selo para " + year + " encontra-se pago.\nData: "));
        assertEquals(reopened.getColor(R.color.colorGreen),
                ((ColorDrawable) reopened.findViewById(R.id.tv_extra_info).getBackground()).getColor());
        assertEquals(View.GONE, reopened.findViewById(R.id.fab).getVisibility());
    }

    @Test
    public void deleteRemovesThePlateRowsAndCancelsItsReminder() {
        // A second plate that must still exist after the delete shows that only rows with the
        // deleted plate are removed.
        insertUnpaid("CC-11-DD");
        Vehicle vehicle = insertUnpaid("AA-00-BB");
        // Scheduling first gives the delete a pending job to cancel.
        JobService.scheduleToNextYear(context, vehicle);
        VehicleDetailActivity activity = start(vehicle);
        shadowOf(activity).clickMenuItem(R.id.mi_delete);

        assertTrue(activity.isFinishing());
        assertEquals(null, read("AA-00-BB"));
        assertNotNull(read("CC-11-DD"));
        assertEquals(null, scheduler.getPendingJob("AA-00-BB".hashCode()));
    }

    @Test
    public void reminderNotifiesThePlate() {
        JobService.scheduleToNextYear(context, new Vehicle(1, "AA-00-BB", "Carro", 5, 20, month, 0, null, year));
        JobInfo job = scheduler.getPendingJob("AA-00-BB".hashCode());
        JobService service = Robolectric.setupService(JobService.class);
        // The service is called directly with the pending job's id and extras, so the test does
        // not wait for the latency to pass.
        service.onStartJob(new JobParameters(null, null, job.getId(), job.getExtras(), null, null, 0,
                false, false, false, null, null, null));

        Notification notification = shadowOf(context.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0);
        assertTrue(notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString().contains("AA-00-BB"));
    }
}
