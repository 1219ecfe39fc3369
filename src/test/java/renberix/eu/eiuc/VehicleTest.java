/*
 * Checks that a Vehicle keeps all nine fields through a Parcel and through a database row read
 * with the table's projection. Each round trip runs once with a payment date and once with null. A
 * third test checks numberOfDayToPayment against a date computed independently, plus its floor of
 * zero for a past year.
 */
package renberix.eu.eiuc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.time.Instant;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class VehicleTest {

    /**
     * Compares every getter field by field, because the tests compare a Vehicle with a rebuilt
     * copy rather than the same object.
     */
    private static void assertSameFields(Vehicle expected, Vehicle actual) {
        assertEquals(expected.getId(), actual.getId());
        assertEquals(expected.getMatricula(), actual.getMatricula());
        assertEquals(expected.getDescricao(), actual.getDescricao());
        assertEquals(expected.getAviso(), actual.getAviso());
        assertEquals(expected.getDia(), actual.getDia());
        assertEquals(expected.getMesDePagamento(), actual.getMesDePagamento());
        assertEquals(expected.getPago(), actual.getPago());
        assertEquals(expected.getAnoDePagamento(), actual.getAnoDePagamento());
        assertEquals(expected.getProximoAno(), actual.getProximoAno());
    }

    @Test
    public void parcelKeepsEveryField() {
        // The null case checks that a missing payment date survives the round trip as null.
        for (Date date : new Date[]{new Date(1700000000000L), null}) {
            Vehicle vehicle = new Vehicle(7, "AA-00-BB", "Carro", 5, 20, 3, 1, date, 2027);
            Parcel parcel = Parcel.obtain();
            vehicle.writeToParcel(parcel, 0);
            // The parcel must be rewound before reading, or createFromParcel would start past the
            // written data.
            parcel.setDataPosition(0);
            assertSameFields(vehicle, Vehicle.CREATOR.createFromParcel(parcel));
        }
    }

    @Test
    public void rowReadsBackThroughProjection() {
        SQLiteDatabase db = new VehicleDbHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        for (Date date : new Date[]{new Date(1700000000000L), null}) {
            // Different ids keep the two inserts in the one database from clashing, so the query
            // by id returns the row just written.
            Vehicle vehicle = new Vehicle(date == null ? 2 : 1, "AA-00-BB", "Carro", 5, 20, 3, 1, date, 2027);
            ContentValues values = new ContentValues();
            values.put(Vehicle.VeiculoENTRY._ID, vehicle.getId());
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_MATRICULA, vehicle.getMatricula());
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_DESCRICAO, vehicle.getDescricao());
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_AVISO, vehicle.getAviso());
            values.put(Vehicle.VeiculoENTRY.COLUMN_DIA, vehicle.getDia());
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_MES_DE_PAGAMENTO, vehicle.getMesDePagamento());
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_PAGO, vehicle.getPago());
            // A null date is stored as 0 and must read back as null, which the field comparison
            // checks.
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_DATA_DE_PAGAMENTO, date == null ? 0 : date.getTime());
            values.put(Vehicle.VeiculoENTRY.COLUMN_NAME_PROXIMO_ANO, vehicle.getProximoAno());
            db.insert(Vehicle.VeiculoENTRY.TABLE_NAME, null, values);
            try (Cursor cursor = db.query(Vehicle.VeiculoENTRY.TABLE_NAME, Vehicle.VeiculoENTRY.projection,
                    Vehicle.VeiculoENTRY._ID + "=?", new String[]{String.valueOf(vehicle.getId())}, null, null, null)) {
                cursor.moveToFirst();
                assertSameFields(vehicle, Vehicle.convertFrom(cursor));
            }
        }
    }

    @Test
    public void daysToPaymentEndOnTheMonthsLastDay() {
        // Using next year keeps February's last day in the future, so the expected day count is
        // positive.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        Vehicle february = new Vehicle(1, "AA-00-BB", "Carro", 5, 20, 1, 0, null, year);
        // Month 1 is February, 0-based. The expected count runs from now to the start of
        // February's last day in the system zone, with toDays truncating any part-day.
        long expected = Duration.between(Instant.now(),
                YearMonth.of(year, 2).atEndOfMonth().atStartOfDay(ZoneId.systemDefault())).toDays();
        assertEquals(expected, february.numberOfDayToPayment());

        // Two years back puts the due date in the past, and the count is floored to 0 rather than
        // going negative.
        february.setProximoAno(year - 2);
        assertEquals(0, february.numberOfDayToPayment());
    }
}
