/*
 * Holds one vehicle's road-tax record: plate, description, alert days, day, 0-based payment month,
 * paid flag, payment date and next year. It moves between screens as a Parcelable and to and from
 * SQLite through the VeiculoENTRY schema and convertFrom. writeToParcel and the Parcel constructor
 * must keep the same field order. numberOfDayToPayment turns the payment month and proximoAno into
 * a whole-day countdown from now.
 */
package renberix.eu.eiuc;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;
import android.provider.BaseColumns;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class Vehicle implements Parcelable {
    private long id;
    private String matricula;
    private String descricao;
    private int aviso;
    private int dia;
    private int mesDePagamento;
    private int pago;
    private Date anoDePagamento;
    private int proximoAno;


    /**
     * The schema constants for the table. BaseColumns supplies the _ID column name used as the
     * primary key.
     */
    public static class VeiculoENTRY implements BaseColumns {
        public static final String TABLE_NAME = "veiculo";
        public static final String COLUMN_NAME_MATRICULA = "matricula";
        public static final String COLUMN_NAME_DESCRICAO = "descricao";
        public static final String COLUMN_NAME_AVISO = "aviso";
        public static final String COLUMN_NAME_MES_DE_PAGAMENTO = "mesDePagamento";
        public static final String COLUMN_NAME_DATA_DE_PAGAMENTO = "dataDePagamento";
        public static final String COLUMN_DIA = "dia";
        public static final String COLUMN_NAME_PROXIMO_ANO = "proximoAno";
        public static final String COLUMN_NAME_PAGO = "pago";

        private static final String TEXT_TYPE = " TEXT";
        private static final String INT_TYPE = " INTEGER";
        private static final String COMMA_SEP = ",";
        /**
         * The payment date column is declared INTEGER because convertFrom reads it with getLong as
         * epoch milliseconds. A value of 0 there means no payment date.
         */
        static final String SQL_CREATE_ENTRIES =
                "CREATE TABLE "+VeiculoENTRY.TABLE_NAME+" ("+
                        _ID + INT_TYPE + " PRIMARY KEY," +
                        COLUMN_NAME_MATRICULA + TEXT_TYPE + COMMA_SEP +
                        COLUMN_NAME_AVISO + INT_TYPE + COMMA_SEP +
                        COLUMN_DIA + INT_TYPE+ COMMA_SEP +
                        COLUMN_NAME_DATA_DE_PAGAMENTO + INT_TYPE + COMMA_SEP +
                        COLUMN_NAME_MES_DE_PAGAMENTO + INT_TYPE + COMMA_SEP +
                        COLUMN_NAME_PROXIMO_ANO + INT_TYPE + COMMA_SEP +
                        COLUMN_NAME_PAGO + INT_TYPE + COMMA_SEP +
                        COLUMN_NAME_DESCRICAO + TEXT_TYPE + " )";

        /**
         * Lists every column that convertFrom looks up, so a query using this projection never
         * makes getColumnIndexOrThrow throw.
         */
        public static String[] projection = new String[]{_ID,COLUMN_NAME_MATRICULA,COLUMN_NAME_DESCRICAO,
                COLUMN_NAME_AVISO,COLUMN_NAME_MES_DE_PAGAMENTO,
                COLUMN_DIA, COLUMN_NAME_PAGO, COLUMN_NAME_DATA_DE_PAGAMENTO,
                COLUMN_NAME_PROXIMO_ANO};

        /**
         * Drops the table only if it exists, so running it on a fresh database does not fail.
         */
        static final String SQL_DELETE_ENTRIES =
                "DROP TABLE IF EXISTS "+VeiculoENTRY.TABLE_NAME;
    }

    public Vehicle(){

    }

    /**
     * Sets every field. alertDaysBefore is stored as aviso and day as dia. anoDePagamento may be
     * null when nothing has been paid.
     */
    public Vehicle(long id, String matricula, String descricao, int alertDaysBefore, int day, int mesDePagamento, int pago, Date anoDePagamento, int proximoAno) {
        this.id = id;
        this.matricula = matricula;
        this.descricao = descricao;
        this.aviso = alertDaysBefore;
        this.dia = day;
        this.mesDePagamento = mesDePagamento;
        this.pago = pago;
        this.anoDePagamento = anoDePagamento;
        this.proximoAno = proximoAno;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; any change to one must be
     * mirrored in the other. A date of -1 comes back as null.
     */
    protected Vehicle(Parcel in) {
        id = in.readLong();
        matricula = in.readString();
        descricao = in.readString();
        aviso = in.readInt();
        dia = in.readInt();
        mesDePagamento = in.readInt();
        pago = in.readInt();
        long tmpAnoDePagamento = in.readLong();
        anoDePagamento = tmpAnoDePagamento == -1 ? null : new Date(tmpAnoDePagamento);
        proximoAno = in.readInt();
    }

    /**
     * Sets only plate and description. The numeric fields stay 0 and the date stays null.
     */
    public Vehicle(String matricula, String descricao) {
        this.matricula = matricula;
        this.descricao = descricao;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeLong(id);
        parcel.writeString(matricula);
        parcel.writeString(descricao);
        parcel.writeInt(aviso);
        parcel.writeInt(dia);
        parcel.writeInt(mesDePagamento);
        parcel.writeInt(pago);
        // Parcel has no null for a long, so a missing date is written as -1 and the Parcel
        // constructor maps it back to null.
        parcel.writeLong(anoDePagamento == null ? -1 : anoDePagamento.getTime());
        parcel.writeInt(proximoAno);
    }

    /**
     * Rebuilds instances through the Parcel constructor when an Intent extra or a saved Bundle is
     * read back.
     */
    public static final Creator<Vehicle> CREATOR = new Creator<Vehicle>() {
        @Override
        public Vehicle createFromParcel(Parcel in) {
            return new Vehicle(in);
        }

        @Override
        public Vehicle[] newArray(int size) {
            return new Vehicle[size];
        }
    };

    public String getMatricula() {
        return matricula;
    }

    public void setMatricula(String matricula) {
        this.matricula = matricula;
    }

    public String getDescricao() {
        return descricao;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setDescricao(String strDescricao) {
        this.descricao = strDescricao;
    }

    public int getAviso() {
        return aviso;
    }

    public void setAviso(int aviso) {
        this.aviso = aviso;
    }

    public int getDia() {
        return dia;
    }

    public void setDia(int dia) {
        this.dia = dia;
    }

    public int getMesDePagamento() {
        return mesDePagamento;
    }

    public void setMesDePagamento(int mesDePagamento) {
        this.mesDePagamento = mesDePagamento;
    }

    public int getPago() {
        return pago;
    }

    public void setPago(int pago) {
        this.pago = pago;
    }

    public Date getAnoDePagamento() {
        return anoDePagamento;
    }

    public void setAnoDePagamento(Date anoDePagamento) {
        this.anoDePagamento = anoDePagamento;
    }

    public int getProximoAno() {
        return proximoAno;
    }

    public void setProximoAno(int proximoAno) {
        this.proximoAno = proximoAno;
    }

    /**
     * Counts whole days from now until the start of the last day of the payment month in
     * proximoAno. TimeUnit truncates, so 36 hours gives 1. A date already past is clamped to 0,
     * and a parse failure also returns 0.
     */
    public int numberOfDayToPayment(){
            SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy");
            Calendar calendar = Calendar.getInstance();
            // The calendar only feeds getActualMaximum below: the last day of the payment month in
            // that year. The day is set to 1 first, so that today's day cannot roll the month over.
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            calendar.set(Calendar.YEAR, getProximoAno());
            calendar.set(Calendar.MONTH, getMesDePagamento());
            // The month is stored 0-based but the pattern "MM" is 1-based, hence the +1. For
            // example, month 1 in 2025 builds "28 2 2025".
            String inputString1 = calendar.getActualMaximum(Calendar.DAY_OF_MONTH)+" "+(
                    getMesDePagamento()+1)+" "+getProximoAno();
            int days = 0;
            try {
                Date date1 = myFormat.parse(inputString1);
                Date date2 = new Date();

                // Math.max keeps the result at 0 once the target moment has passed, so the count
                // is never negative.
                long diff = Math.max(0,date1.getTime() - date2.getTime());
                days =(int) TimeUnit.DAYS.convert(diff, TimeUnit.MILLISECONDS);
            } catch (ParseException e) {
            }
            return days;
    }

    /**
     * The cursor must already sit on a row that contains every projection column, or
     * getColumnIndexOrThrow throws IllegalArgumentException. A stored payment date of 0 becomes
     * null, matching the -1 sentinel used in the Parcel form.
     */
    public static Vehicle convertFrom(Cursor cursor) {
        return new Vehicle(
                cursor.getLong(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY._ID)),
                cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_MATRICULA)),
                cursor.getString(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_DESCRICAO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_AVISO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_DIA)),
                cursor.getInt(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_MES_DE_PAGAMENTO)),
                cursor.getInt(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_PAGO)),
                cursor.getLong(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_DATA_DE_PAGAMENTO)) == 0
                        ? null :new Date(cursor.getLong(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_DATA_DE_PAGAMENTO))),
                cursor.getInt(cursor.getColumnIndexOrThrow(Vehicle.VeiculoENTRY.COLUMN_NAME_PROXIMO_ANO)));
    }
}
