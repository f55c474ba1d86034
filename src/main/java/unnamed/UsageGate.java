/*
 * Counts active users and refuses new ones once closing starts. acquire fails while closing,
 * tryClose sets closing and reports whether no users remain, and reopen lets acquire succeed
 * again.
 */
package unnamed;

class UsageGate {

  final CustomerProductBuffer2 buffer;
    
  UsageGate(CustomerProductBuffer2 buffer){
    
    this.buffer = buffer;
    this.users = 0;
    this.closing = false;
  }

  private int users;
  private boolean closing;
   
  synchronized boolean acquire(){
    if (closing) return false;
    else{
      users++;
      return true;
    }
  }
  
  synchronized void release(){
    users--;
  }
  
  synchronized boolean tryClose(){
    if (closing){
      if (users>0) return false;
      else return true;
    }else{
      closing = true;
      return users == 0;
    }    
  }
  
  synchronized void reopen(){
    closing = false;
  }
  
}
