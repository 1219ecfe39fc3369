/*
 * Marks a vehicle as paid for the current year, writes that to its database rows by plate, and
 * schedules a one-shot job that posts a reminder notification naming the plate. In
 * scheduleToNextYear the Vehicle object is updated first, so its getters feed both the row update
 * and the delay. The job id is the plate's hashCode, which cancelSchedule must recompute from the
 * same plate. The plate reaches onStartJob through the job's extras under MATRICULA.
 */
package renberix.eu.eiuc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.os.Build;
import android.os.PersistableBundle;

import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Records a vehicle's payment and reminds, aviso days before the next one falls due, that its selo
 * must be paid. Each vehicle's job is keyed by its licence plate.
 */
public class JobService extends android.app.job.JobService {

    /**
     * Extras key for the plate; the tests read the scheduled job's extras with this same key.
     */
    static final String MATRICULA = "matricula";
    private static final String CHANNEL = "selo";

    public static void scheduleToNextYear(Context context, Vehicle vehicle) {
        vehicle.setPago(1);
        vehicle.setAnoDePagamento(new Date());
        // The next due year is the current calendar year plus one, so paying in year Y sets it to
        // Y+1.
        vehicle.setProximoAno(Calendar.getInstance().get(Calendar.YEAR) + 1);

        ContentValues values = new ContentValues();
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_PAGO, vehicle.getPago());
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_DATA_DE_PAGAMENTO, vehicle.getAnoDePagamento().getTime());
        values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_PROXIMO_ANO, vehicle.getProximoAno());
        VehicleDbHelper vehicleDbHelper = new VehicleDbHelper(context);
        // Every row whose plate matches is updated; if none matches, nothing changes but the job
        // below is still scheduled.
        vehicleDbHelper.getWritableDatabase().update(Vehicle.VeiculoENTRY.TABLE_NAME, values,
                Vehicle.VeiculoENTRY.COLUMN_NAME_MATRICULA + "=?", new String[]{vehicle.getMatricula()});
        vehicleDbHelper.close();

        PersistableBundle extras = new PersistableBundle();
        extras.putString(MATRICULA, vehicle.getMatricula());
        // Days left until payment minus the aviso days, floored at zero: 40 days left with aviso
        // 10 gives 30 days, 2,592,000,000 ms. With aviso 50, the result is 0 and the job may run
        // at once.
        long delay = TimeUnit.DAYS.toMillis(Math.max(0, vehicle.numberOfDayToPayment() - vehicle.getAviso()));
        // Scheduling with an id that is already pending replaces that job, so paying again for the
        // same plate keeps only one reminder.
        JobInfo job = new JobInfo.Builder(vehicle.getMatricula().hashCode(), new ComponentName(context, JobService.class))
                .setMinimumLatency(delay)
                .setExtras(extras)
                .build();
        scheduler(context).schedule(job);
    }

    public static void cancelSchedule(Context context, String matricula) {
        // Uses the same hashCode id as scheduleToNextYear; a plate with no pending job leaves the
        // scheduler unchanged.
        scheduler(context).cancel(matricula.hashCode());
    }

    private static JobScheduler scheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder = new Notification.Builder(this);
        // Channels exist only from Android O, and notifications there need one; creating the
        // channel again on later runs reuses the same id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Selo", NotificationManager.IMPORTANCE_DEFAULT));
            builder.setChannelId(CHANNEL);
        }
        String matricula = params.getExtras().getString(MATRICULA);
        builder.setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle("Pague o Selo!")
                .setContentText("O selo do veículo " + matricula + " está a chegar ao fim do prazo.");
        // The notification id is the job id, so a later reminder for the same plate replaces the
        // earlier notification.
        manager.notify(params.getJobId(), builder.build());
        // All work is done synchronously here, so the job is already finished and jobFinished is
        // never needed.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false asks the scheduler not to retry a job that was stopped.
        return false;
    }
}
