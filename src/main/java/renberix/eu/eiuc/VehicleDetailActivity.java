/*
 * Shows one vehicle's tax details and lets the user pay or delete it. The Vehicle comes from the
 * saved Bundle, or else the launching Intent, under the key VEHICLE, and onSaveInstanceState
 * writes it back. updateExtraInfo picks one of three status messages and is the only place that
 * shows the pay button. Paying schedules next year through JobService, and deleting removes the
 * row by plate and cancels its schedule. Both actions then close the screen.
 */
package renberix.eu.eiuc;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class VehicleDetailActivity extends AppCompatActivity {

    /**
     * Key for the Vehicle in both the launching Intent's extras and the saved-state Bundle.
     */
    public static final String VEHICLE = "vehicle";
    FloatingActionButton fabPay;
    private Vehicle vehicle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_veiculo_detail);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(R.string.vehicle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        //verify if the data are being restored
        if (savedInstanceState != null && savedInstanceState.getParcelable(VEHICLE) != null) {
            vehicle = savedInstanceState.getParcelable(VEHICLE);
        } else {
            //get intent with params values
            if (getIntent() != null && getIntent().getParcelableExtra(VEHICLE) != null)
                vehicle = getIntent().getParcelableExtra(VEHICLE);
        }

        //if vehicle isn't set, close activity
        if (vehicle == null){
            //show error
            Toast.makeText(this, "ERRO", Toast.LENGTH_LONG).show();
            // Closes at once when no Vehicle was supplied, because every view below depends on it.
            finish();
        }else {
            fabPay = findViewById(R.id.fab);
            // Hidden by default. This field must be set before updateExtraInfo runs, since that
            // method calls show or hide on it.
            fabPay.hide();
            fabPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    JobService.scheduleToNextYear(getApplicationContext(), vehicle);

                    finish();
                }
            });

            TextView tv_matricula = findViewById(R.id.licence_plate_number);
            TextView tv_description = findViewById(R.id.text_description);
            TextView tv_aviso = findViewById(R.id.tv_message);
            TextView tv_mes = findViewById(R.id.tv_month);
            TextView tv_dia = findViewById(R.id.tv_days);

            tv_matricula.setText(vehicle.getMatricula());
            tv_description.setText(vehicle.getDescricao());

            // Months.values() is indexed by the 0-based payment month, so getMesDePagamento must
            // be a valid ordinal of Months.
            tv_mes.setText(Months.values()[vehicle.getMesDePagamento()].name());
            tv_dia.setText(String.valueOf(vehicle.getDia()));
            tv_aviso.setText("aviso " + vehicle.getAviso() + " dias antes");

            updateExtraInfo(vehicle);

        }
    }

    /**
     * Compares the payment month with the current month and the paid year with the current year to
     * choose between the red pay banner, the green paid banner and the up-to-date message.
     */
    private void updateExtraInfo(Vehicle vehicle) {
        TextView tv_extra_info = findViewById(R.id.tv_extra_info);
        Calendar calendar = Calendar.getInstance();
        int month = vehicle.getMesDePagamento();
        int year = calendar.get(Calendar.YEAR);

        SimpleDateFormat destDateFormat = new SimpleDateFormat("yyyy", Locale.ROOT);


        // A missing payment date is treated as year 1979, so any current year is later and the
        // vehicle counts as unpaid when its payment month comes.
        String strAnoDePag = vehicle.getAnoDePagamento() == null ? "1979" : destDateFormat.format(vehicle.getAnoDePagamento());
        int yearPayment = Integer.parseInt(strAnoDePag);

        int actualMonth = calendar.get(Calendar.MONTH);

        int diaAtual = calendar.get (Calendar.DATE);

        int maxDaysOfMonth = calendar.getActualMaximum(Calendar.DAY_OF_MONTH);





        // Shows the pay banner only in the payment month when the last payment fell in an earlier
        // year. The remaining days are the month length minus today's date, floored at 1, so day
        // 31 of a 31-day month shows 1.
        if (month == actualMonth && year > yearPayment){//check if is the paying month
                tv_extra_info.setText("Pague o Selo!\nJá só faltam "+ Math.max(1, maxDaysOfMonth-diaAtual) +" dias.");
                tv_extra_info.setBackgroundColor(getResources().getColor(R.color.colorRed));
                fabPay.show();//show the payment FAB
        }else if (vehicle.getAnoDePagamento() != null){ //if is already paid
            //Set the date format to show

            SimpleDateFormat destDateFormat2 = new SimpleDateFormat("dd MMM yyyy hh:mm", Locale.ROOT);

            // The pattern uses hh, which is the 12-hour clock, and has no AM/PM marker.
            String dateString1 = destDateFormat2.format(vehicle.getAnoDePagamento());
            tv_extra_info.setBackgroundColor(getResources().getColor(R.color.colorGreen));
            // The paid year is shown as proximoAno minus 1.
            tv_extra_info.setText("O seu selo para "+(vehicle.getProximoAno()-1) + " encontra-se pago.\nData: "+dateString1);

            fabPay.hide();//hide the payment FAB

        }else {//payment month is not the actual
            // This branch is reached only outside the payment month when no payment date exists.
            // The background is left as the layout sets it.
            tv_extra_info.setText("Selo em dia!");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // True means the item was handled here. Unknown items fall through to the superclass
        // result.
        boolean returnValue = true;
        switch (item.getItemId()) {
            case android.R.id.home: {
                onBackPressed();
                break;
            }
            case R.id.mi_delete:
                delete();
                break;
            default:
                returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }

    private void delete() {

        VehicleDbHelper vehicleDbHelper = new VehicleDbHelper(this);
        // Matches on the plate rather than _ID, so every row with this plate is deleted.
        vehicleDbHelper.getWritableDatabase().delete(Vehicle.VeiculoENTRY.TABLE_NAME,
                Vehicle.VeiculoENTRY.COLUMN_NAME_MATRICULA+"=?",
                new String[]{String.valueOf(vehicle.getMatricula())});
        vehicleDbHelper.close();

        // The scheduled job is cancelled by plate, so it lines up with the rows just deleted.
        JobService.cancelSchedule(getApplicationContext(), vehicle.getMatricula());

        finish();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the current Vehicle so onCreate prefers it over the Intent extra after
        // recreation.
        outState.putParcelable(VEHICLE, vehicle);
    }
}
