package com.telteza.io;

/** Request에 대한 정보를 관리하고 있는 객체 */
class Requester {

    int appID = -1;
    int fd;
    int fd2 = -1;
    int cmd;
    int ret;
    byte addr[] = null;
    int addrlen;
    boolean waken = false;
    /**
     * Fixed 538-byte buffer allocated per request.
     */
    byte buf[] = new byte[538];

    /*Request가 수행 중이니 아니니를 알려주기 위한 변수 예를 들어 TCP 전송에서
     * TCP write가 수행 중에 Timer에 의해 shutdown이 불린다면 TCP write는 취소되어야
     * 하지만 중지시킬 수 없으므로 이 변수가 Request가 실제 수행 중인지를 알려주고
     * 그 정보는 shutdown시에 사용된다.
    */
    boolean requesting = false;
  
    /**
     * The address is kept as its default-encoded bytes; with null, addr stays null and addrlen 0.
     */
    Requester(String addr, int fd){
    	
        this.fd = fd;
        if(addr!=null) {
            this.addr = addr.getBytes();
            this.addrlen = this.addr.length;
        }         
	}
}
