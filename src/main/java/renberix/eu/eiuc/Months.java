package renberix.eu.eiuc;

/**
 * The payment months in calendar order, so that Vehicle's 0-based month is the index.
 */
public enum Months {
    /**
     * Reordering or inserting a constant shifts every stored month.
     */
    JANEIRO, FEVEREIRO, MARÇO, ABRIL, MAIO, JUNHO, JULHO, AGOSTO, SETEMBRO, OUTUBRO, NOVEMBRO, DEZEMBRO
}
