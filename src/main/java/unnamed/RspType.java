/*
 * Lists invoice kinds, each bound to the integer code that getCode returns.
 */
package unnamed;

enum RspType {
	rspFaktura(0),
	rspRachunek(1),
	rspWewnWspDostawa(2),
	rspEksportUslug(3),
	rspOdwrotneObciazenie(4),
	rspEksportTowarow(5),
	rspPodzielnaPlatnosc(6),
	rspFakturaFiskalna(7);

	int code = 0;

	private RspType(int code) {
		this.code = code;
	}

	public int getCode() {
		return code;
	}
}
