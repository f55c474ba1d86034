/*
 * Holds a start and end Money value, read through getters, together with the DocumentService it
 * was created for.
 */
package unnamed;

class DateRange2 {

  final DocumentService service;

  public DateRange2(DocumentService service, Money start, Money end){
    this.service = service;
    this.start = start;
    this.end = end;

  }

  Money start;
  Money end;

  public Money getStart(){

    return start;
  }

  public Money getEnd(){
    return end;
  }
}
