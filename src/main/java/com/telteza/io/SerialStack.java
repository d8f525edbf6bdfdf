package com.telteza.io;

import java.io.IOException;

public class SerialStack
{
	public static final int FAIL = 0;
	public static final int OK = 1;

	//* data base command
	public static final int CMD_CONNECT = 11;
	public static final int CMD_READ = 12;
	public static final int CMD_WRITE = 13;
	public static final int CMD_CLOSE = 14;
	public static final int CMD_DEBUG = 15;
	public static final int CMD_GETIP = 16;
	public static final int CMD_READUDP = 17;
	public static final int CMD_WRITEUDP = 18;

	public static final int  CMD_LISTEN	=121;
	public static final int  CMD_ACCEPT	=122;

	//* data base command reverse the request
	public static final int CMD_EVENT = 112;
	public static final int CMD_RESET = 113;

	/** 現在のパケット送受信サイズ */
	public static final int PACKET_DATA_SIZE = 512;

	/** 同時にオープン可能なソケット数 */
	public static final int MAXSOCKET = 10;

	/** UDP参照 */
	public static final int UDP = 0;
	/** TCP参照 */
	public static final int TCP = 1;

	/**
	* serial stack instance
	*/
	private SerialStack()
	{
	}

	/**
	* シリアルポートのオープン
	* @exception IOException
	*  fail to open serial port
	*/
	static void openSerial() throws IOException
	{
		//* すでにクローズされている場合のみオープンする
		if(closed){
			sc = nativeSerialOpen(0,null);
			Waiter waiter;
			synchronized(sockets){
				waiter = new Waiter();
				//* 監視スレッドの起動
				watcher = new serialWatcher(sc,waiter);
				watcher.start();
			}
			// Blocks until the watcher thread has started and signalled aheadok. Any interrupt
			// while waiting closes the port and fails the open.
			synchronized(waiter){
				while(!waiter.aheadok){
					try{
						waiter.wait();
					} catch(Exception e){
						closed = false; // closeSerial acts only on an open port
						closeSerial();
						throw new IOException("fail to invoke watcher");
					}
				}
			}
			closed = false;
		}
	}
	static int sc;

	/**
	* シリアルポートのクローズ
	*/
	public static void closeSerial()
	{
		//* すでにクローズされている場合のみクローズする
		if(!closed){
			// Everything here happens under the `sockets` lock, so allocation cannot see a
			// half-closed port. All slots are cleared and the count reset without freeing each
			// one.
			synchronized(sockets){
				//* 監視スレッドを終了させる
				closed = true;
				watcher.close();
				//* ネイティブコードを呼ぶ（．．再復帰する）
				try{
					nativeSerialClose(sc);
				}catch(Exception e ){
				}
				//* 使用カウンタクリア
				refcnt = 0; // 全使用カウンタクリア
				debugfd = -1; // デバッグポートの解放
				//* オープンソケットテーブルをクリア
				for(int i=0; i<MAXSOCKET; i++){
					sockets[i] = null;
				}
				watcher = null;
			}
		}
	}
	/** 使用カウンタ */
	static int refcnt = 0;

	/** 通信監視スレッド */
	static serialWatcher watcher = null;
	/** the one Terminator thread, started with the first watcher */
	static Terminator terminator = null;
	/** クローズされているかどうかのフラグ */
	static boolean closed = true;


	/** デバッグ用 */
	static int debugMsgPos = 0;
	/** デバッグポートのＩＤ  -1の場合は未使用 */
	static int debugfd = -1;

	/**
	* デバッグポートのクローズ
	*/
	static void closeDebugPort()
	{
		if(debugfd>=0){
			deallocRequester(debugfd);
		}
	}

	/**
	* デバッグポートのオープン
	*/
	static void openDebugPort()
	{
		//* 未オープンの場合のみオープンする
		if( debugfd <= 0 ){
			try{
				debugfd = allocRequester(true,false,null,(short)0);
			}catch(Exception e ){
				debugfd = -1;
			}
		}
	}

	/**
	* デバッグ用文字出力
	* @param c
	*/
	static void putc(int c)
	{
		//* ポートが未オープンの場合
		if(debugfd<0){
			//* 未オープンの場合のみオープンする
			openDebugPort();
			//* 再度チェックする
			if(debugfd<0){
				return;
			}
		}
		try{
			Requester req = findRequester(debugfd);
			//* 文字をコピーする
			req.buf[debugMsgPos++ +8] = (byte) (c&0xff);
			//* ＣＲの場合は送信する、または２５５文字超えたとき
			if(c =='\n' || debugMsgPos >=255 ){
				//* コマンドの生成、および送信
				req.buf[debugMsgPos+8] = 0;
				debugMsgPos++;
				int pos = debugMsgPos; // send data size (string with 0)
				pos=makeData(req.buf, CMD_DEBUG, debugfd, 0, pos+8, null,0,null,0);
				debugMsgPos = 0;
				//* データの送信
				watcher.writeSerial(req.buf,pos);
			}
		}catch(Exception e ){
			//* デバッグポートの解放
			deallocRequester(debugfd);
			debugfd = -1;
		}
	}

	/** getIP */
	/**
	* ＩＰ到達可能確認用
	* @param host
	*		string address host name
	* @return
	*		result, -1 is error
	* @exception IOException
	*		error
	*/
	static int getIP(String host) throws IOException
	{
		if(host == null){
			throw(new IOException("getIP: host null"));
		}
		int fd = allocRequester(true,false,host,(short)0);
		Requester req = findRequester(fd);
		//
		int pos = 0;
		if(req==null){
			throw(new IOException("socket closed"));
		}
		pos = makeData(req.buf, CMD_GETIP, fd, req.addrlen, req.addrlen, req.addr,0,null,0);
		req.cmd = CMD_GETIP;
		int ret = -1;
		try{
			// Failures during the wait are swallowed, so the caller sees -1. The slot is always
			// freed afterwards.
			watcher.register(req,pos);
			ret = req.ret;
		}catch(Exception e){
		}
		deallocRequester(fd);
		return ret;
	}

	/** open socket */
	/**
	* socketのオープン
	* @param stream
	*	true is TCP / connect  false is UDP
	* @param host
	*	string address host name
	* @param port
	*	target port
	* @return
	*		socket id
	* @exception IOException
	*		error is    negative
	*/
	static int open(boolean stream, String host, short port) throws IOException
	{
		// param check
		if(host == null && stream){
			throw new IOException("null host");
		}
		int fd = allocRequester(false,stream,host,port);
		SocketRequester req = (SocketRequester)findRequester(fd);
		
		if(req==null){
			throw(new IOException("socket closed"));
		}

		byte[] tmp = null;
		if(host!=null){
			tmp = new byte[req.addr.length + 2];
		}else{
			tmp = new byte[2];
		}
		// The port goes first, big-endian, and is followed by the resolved address bytes when a
		// host is given.
		tmp[0] = (byte)((port>>>8)&0xff);
		tmp[1] = (byte)(port&0xff);
		if(host!=null){
			for(int i=0;i<req.addr.length;i++){
				tmp[2+i]=req.addr[i];
			}
		}
		int pos = makeData(req.buf,CMD_CONNECT,fd,(stream==true)?1:0, tmp.length,tmp,0,null,0);
		req.cmd = CMD_CONNECT;
		try{
			watcher.register(req,pos);
		}catch(IOException e){
			deallocRequester(fd);
			throw e;
		}
		if(req.ret < 0 ){
			deallocRequester(fd);
			throw(new IOException("socket open fail"));
		}
		return fd;
	}

	/** write to socket */
	/**
	* データの書き込み
	* @param fd
	*		socket id
	* @param data
	*		write data
	* @param off
	*		write data offset
	* @param len
	*		write data length
	* @param ip
	*		datagram destination address. unused when stream socket
	* @param port
	*		datagram destination port. unused when stream socket
	* @return
	*		real write size
	* @exception IOException
	*		error
	*/
	static int write(int fd, byte[] data, int off, int len,int ip,int port) throws IOException
	{
		//
			SocketRequester req =(SocketRequester) findRequester(fd);
			if(req == null){
				throw(new IOException("socket closed"));
			}
			req = req.getOutputRequester();
			//
			if( req.stream == false && len > req.data.length){
				throw(new IOException("datagram packet length error"));
			}
		//
		int savedlen = 0;
		savedlen = len;
		while(len > 0){
			int tlen =0;
			//* デバイスに最大パケット長がある場合
			if(len < req.data.length){
				tlen = len;
			}else{
				tlen = req.data.length;
			}
			int pos =0;
			if( req.stream ){
				pos = makeData(req.buf, CMD_WRITE, fd, req.pcfd, tlen, data, off,null,0);
			}else{
				byte[] tmp = new byte[6];
				int tp = 0;
				tmp[tp++] = (byte)((ip>>>24)&0xff);
				tmp[tp++] = (byte)((ip>>>16)&0xff);
				tmp[tp++] = (byte)((ip>>>8)&0xff);
				tmp[tp++] = (byte)(ip&0xff);
				System.out.print(" "+(tmp[0]&0xff));
				System.out.print(" "+(tmp[1]&0xff));
				System.out.print(" "+(tmp[2]&0xff));
				System.out.print(" "+(tmp[3]&0xff));
				System.out.println("");
					tmp[tp++] = (byte)((port>>>8)&0xff);
					tmp[tp++] = (byte)(port&0xff);
				pos = makeData(req.buf,CMD_WRITEUDP, fd, req.pcfd, len, tmp, 0, data, off);
			}
			req.cmd = req.stream ? CMD_WRITE : CMD_WRITEUDP;
			watcher.register(req,pos);
			if(req.ret<0 ){
				throw new IOException("socket write error");
			}
			len -= req.ret; // real write size
			off +=req.ret; // increase data offset
		}
		// Returns the requested length, not the sum of partial writes. Any failure throws instead.
		return savedlen; // requested write size
	}

	/** read from socket */
	/**
	* データの読み込み
	* @param fd
	*		socket id
	* @param data
	* @param off
	* @param len
	* @param ip
	* @param port
	* @return
	*		real read size
	* @exception IOException
	*		error
	*/
	static int read(int fd, byte[] data, int off, int len,byte[] ip,byte[] port) throws IOException
	{
		//
			SocketRequester req = (SocketRequester)findRequester(fd);
			if(req == null){
				throw(new IOException("socket closed"));
			}
			req = req.getInputRequester();
		//
		//* current space in buffer
		int space = data.length - off;
		//* align actual read size to buffer space
		if( len > space ){
			len = space;
		}
		//* if read data empty
		while(req.len <= 0 ){
			//* 読み込みデータの長さがゼロ
			req.pos = 0;
			req.cmd = req.stream ? CMD_READ : CMD_READUDP;
			int pos = makeData(req.buf, req.cmd, fd, req.pcfd, req.data.length, null,0,null,0);
			watcher.register(req,pos);
			// A reply of zero from the remote side is reported as end of stream (-1).
			if(req.ret == 0 ){
				len=-1;
				return len;
			}
			if(req.ret < 0 ){
				throw new IOException("socket read error");
			}
			//* real read size
			if(req.stream){
				// For a stream the loop runs again and exits once the reply has filled req.len.
				// The copy below then serves from req.pos.
				req.tot += req.len;
			}
			//* if stream socket
			if( req.stream ){
				continue;
			}else{
				//* if datagram socket
				System.arraycopy(req.sock_name, 0, ip,0,4);
				System.arraycopy(req.sock_name, 4, port,0, 2);
				if( req.ret <= len ){
					len = req.ret;
				}
				System.arraycopy(req.data, 0, data,off,len);
				req.len = 0;
				return len;
			}
		}
		//* 読み込みデータの長さがゼロより大きい場合
		//* 必要以上のバイト列転送を拒否
		if( len >= req.len ){
			len = req.len;
		}
		System.arraycopy(req.data,req.pos,data,off,len);
		//* adjust read size
		req.len -= len;
		//* adjust read index
		req.pos += len;
		return len;
	}

	/** listen */
	static int listen(short port,byte[] newport) throws IOException
	{
		int fd = allocRequester(false,true,null,(short)0); // for accepting

		SocketRequester req = (SocketRequester)findRequester(fd);
		if(req == null ){
			throw new IOException("socket closed");
		}
		//
		if(req==null){
			throw(new IOException("socket closed"));
		}

		byte[] tmp = new byte[2];
		tmp[0] = (byte)((port>>>8)&0xff);
		tmp[1] = (byte)(port&0xff);
		//*　ここを１でやること
		int pos = makeData(req.buf,CMD_LISTEN,fd,1, 0,tmp,0,null,0);
		req.cmd = CMD_LISTEN;
		try{
			watcher.register(req,pos);
		}catch(IOException e){
			deallocRequester(fd);
			throw e;
		}
		if(req.ret < 0 ){
			deallocRequester(fd);
			throw(new IOException("socket listen fail"));
		}
		// Returns the port reported back by the remote side, big-endian, in newport[0..1].
		newport[0] = (byte) ((req.port>>8)&0xff);
		newport[1] = (byte) (req.port&0xff);
		return fd;
	}

	/** accept */
	static socket accept(int fd,int mode,int interval) throws IOException
	{
		//* find listen requester
		 SocketRequester req = (SocketRequester)findRequester(fd);
		if(req == null ){
			throw new IOException("socket closed");
		}
		//* create socket requester
		int socketfd = allocRequester(false,true,null,(short)0);

		byte[] tmp = new byte[4];
		// The new local slot number is sent big-endian so the remote side can associate the
		// accepted connection with it.
		tmp[0] = (byte)((socketfd>>>24) & 0xff);
		tmp[1] = (byte)((socketfd>>>16) & 0xff);
		tmp[2] = (byte)((socketfd>>>8) & 0xff);
		tmp[3] = (byte)(socketfd & 0xff);

		int pos = makeData(req.buf, CMD_ACCEPT, fd, req.pcfd, 0, tmp, 0,null,0);
		req.cmd = CMD_ACCEPT;
		try{
			watcher.register(req,pos);
		}catch(IOException e){
			deallocRequester(socketfd);
			throw e;
		}
		if(req.ret < 0 ){
			deallocRequester(socketfd);
			throw new IOException("socket accept fail");
		}
		//* accept
		SocketRequester rep =(SocketRequester)findRequester(socketfd);
		if(rep==null){
			throw new IOException("socket closed");
		}
		// The accepted connection's remote handle and peer address arrive on the listening
		// requester and are copied to the new socket's requester.
		rep.pcfd = req.pcfd2;
		rep.remoteip = req.remoteip;
		rep.remoteport = req.remoteport;
		return new socket(rep.fd,mode,interval,true,rep.remoteip,rep.remoteport);
	}

	/** socket close */
	static void close(int fd) throws IOException
	{
		//* find requester
		SocketRequester req = (SocketRequester)findRequester(fd);
		if(req == null ){
			throw new IOException("socket already closed");
		}
		//
		if(req!=null){
			//
			if(req.pcfd >=0){
				int pos = makeData(req.buf, CMD_CLOSE, fd, req.pcfd,0, null,0,null,0);
				req.cmd = CMD_CLOSE;
				try{
					watcher.writeSerial(req.buf,pos);
				}catch(IOException e){
					deallocRequester(fd);
					throw e;
				}
			}
			watcher.closeRequestingRequester(fd);
			// Removing the requester from the table after waking any waiter means a response that
			// arrives afterwards is discarded.
			deallocRequester(fd); // 途中でレスポンスが戻っても捨てる
		}
	}

	/** close all sockets owned by the given application id */
	static void freeByID(int id)
	{
		try{
			//
			synchronized(sockets){
				for(int i=0;i<MAXSOCKET;i++){
					if( sockets[i] != null && sockets[i].appID == id){
						// GETIP entries own no remote socket, so they are only freed and no CLOSE
						// is sent.
						if( sockets[i].cmd != CMD_GETIP){
							close(sockets[i].fd);
						}else{
							deallocRequester(sockets[i].fd);
						}
					}
				}
			}
		}catch(Exception e){
		}
	}

	/** shutdown all socket */
	static void shutdownAll()
	{
		//* all socketを解放する
		try{
			//
			synchronized(sockets){
				for(int i=0;i<MAXSOCKET;i++){
					// The debug port is kept open while every other slot is freed.
					if( sockets[i] != null && sockets[i].fd != debugfd ){
						deallocRequester(sockets[i].fd);
					}
				}
			}
		}catch(Exception e){
		}
	}

	/**
	* requesterの検索とプロトコルチェック
	* @param fd
	* 		files descriptor
	* @return
	*		success is not null
	* @exception IOException
	*		invalid or already closed fd
	*/
	static Requester findRequester(int fd) throws IOException
	{
		//* fdが正規の値と異なる場合
		if(  fd < 0 || fd >= MAXSOCKET){
			throw(new IOException("invalid fd"));
		}
		synchronized(sockets){
			if(sockets[fd] == null ){
				throw(new IOException("already closed"));
			}
			return sockets[fd];
		}
	}
	/**
	* リクエスタの解放
	* @param fd
	*/
	static void deallocRequester(int fd)
	{
		if(fd < 0){
			return ;
		}
		//
		synchronized(sockets){
			if(sockets[fd] != null ){
				sockets[fd] = null;
				//* 使用中のソケットが０の場合は監視スレッドを終了する。
				if( -- refcnt == 0 ){
					//* 監視スレッドの呼び出し。
					closeSerial();
				}
			}
		}
	}

	/**
	* 読み込みデータの有効データ
	* @param fd
	* @return
	*/
	static int avail(int fd) throws IOException
	{
		SocketRequester req = (SocketRequester)findRequester(fd);
		if(req==null){
			throw(new IOException("socket closed"));
		}
		return req.len;
	}

	/** reserve sized device buffering */
	static int getMaximumLength(int fd) throws IOException
	{
		SocketRequester req = (SocketRequester)findRequester(fd);
		if(req==null){
			throw(new IOException("socket closed"));
		}
		return req.data.length;
	}

	/** expect sized read buffering */
	static int getNominalLength(int fd) throws IOException
	{
		return getMaximumLength(fd);
	}

	/** local requester sockets */
	static Requester[] sockets = new Requester[MAXSOCKET];

	static
	{
		//* リクエスターをクリアする
		for(int i=0; i<sockets.length; i++){
			sockets[i] = null;
		}
		System.out.println("serial stack init ok");
	}

	/**
	* serialデータ送受信処理本体スレッド<br>
	* sockets
	* open/close とsocket処理はsynchronizedにより排除する。
	*/
	static class serialWatcher extends Thread
	{
		int fd;
		Waiter waiter;
		private serialWatcher(){}
		serialWatcher(int fd,Waiter waiter)
		{
			this.waiter = waiter;
			this.fd = fd;
			for(int i=0;i<socks.length;i++){
				socks[i] = null;
			}
			closed = false;
			notified = false;

			// launch terminator start, once: it runs for the life of the process
			if(terminator == null){
				terminator = new Terminator();
				terminator.start();
			}
		}

		/** 送信バッファ */
		byte[] txbuf = new byte[1076];
		/** requester の一覧 */
		Requester[] socks = new Requester[MAXSOCKET];
		/** 通信を終了させるフラグ */
		boolean closed = true;
		boolean notified = false;
		/** チェックするイベントの一覧 */
		int[] event = new int[4];

		/**
		* remove thread
		*/
		public void close()
		{
			synchronized(socks){
				closed = true;
				notified = true;
				socks.notify();
			}
		}

		/**
		* データをエスケープして１パケットとして送信
		*/
		synchronized void writeSerial(byte[] data,int len) throws IOException
		{
			int txp = 0;
			for(int i=0;i<len;i++){
				//* branch escape
				int da = data[i] & 0xff;
				if( da == 0x7e || da == 0x7d ){
					txbuf[txp++] = (byte) 0x7d;
					da = da ^ 0x20;
				}
				txbuf[txp++] = (byte) da;
			}
			// Bytes 0x7e and 0x7d are escaped as 0x7d followed by the byte XOR 0x20, and 0x7e ends
			// the frame. For example, 0x7e becomes 0x7d 0x5e. txbuf holds 1076 bytes, which fits a
			// 538-byte frame even if every byte is escaped.
			txbuf[txp++] = 0x7e;//* frame terminate
			SerialStack.nativeSerialWrite(fd,txbuf,txp);
		}

		/**
		* 監視スレッド本体
		*/
		public void run()
		{
			boolean waiterchk = false;
			for(;;){
				synchronized(socks){
					//* キックされたら
					if(!waiterchk ){
						synchronized(waiter){
							waiter.aheadok = true;
							waiter.notify();
							waiterchk = true;
						}
					}
					//* broadcastをするのはクローズされたときだけ
					if(closed){
						break;
					}
				}
			}
			wakeupall();
		}

		/** 待機中のすべてのrequesterをエラーで起こす */
		void wakeupall()
		{
			synchronized(socks){
				//* すべてのソケットをクローズする
				for(int i=0; i<socks.length; i++){
					if(socks[i] != null ){
						SocketRequester sreq = null;
						if(socks[i] instanceof SocketRequester){
							sreq = ((SocketRequester)socks[i]).brother;
						}
						synchronized(socks[i]){
							socks[i].ret = -1;
							socks[i].notify();
							socks[i] = null;
						}
						if(sreq != null ){
							synchronized(sreq){
								sreq.ret = -1;
								sreq.notify();
								sreq = null;
							}
						}
					}
				}
			}
		}

		/** 指定fdの要求中requesterをエラーで起こして登録を外す */
		void closeRequestingRequester(int fd)
		{
			try{
				synchronized(socks){
					Requester req = socks[fd];
					if(req != null ){
						SocketRequester sreq = null;
						if(req instanceof SocketRequester){
							sreq = ((SocketRequester)req).brother;
						}
						socks[fd] = null;
						// The requester is unregistered before being woken with -1, so a late
						// response for this fd finds no target.
						synchronized(req){
							req.ret = -1;
							req.waken = true;
							req.requesting = false;
							req.notify();
						}
						if(sreq!=null){
							synchronized(sreq){
								sreq.ret = -1;
								sreq.waken = true;
								sreq.requesting = false;
								sreq.notify();
								sreq = null;
							}
						}
					}
				}
			}catch(Exception e ){
			}
		}

		/** 応答済みrequesterの登録を外して起こす */
		void removeRequestingRequester(Requester req,int fd)
		{
			if(!(req instanceof SocketRequester)){
				//* SocketRequester以外の場合
				synchronized(socks){
					socks[fd] = null;
				}
			}else{
				SocketRequester sreq = (SocketRequester)req;
				synchronized(socks){
					// After a reply, the slot passes to the brother requester if it is still
					// waiting, so a pending read or write on the same socket stays reachable.
					if(socks[fd] == sreq ){
						if(sreq.brother != null ){
							synchronized(sreq.brother){
								if(sreq.brother.requesting==true){
									socks[fd] = sreq.brother;
								}else{
									socks[fd] = null;
								}
							}
						}else{
							//* brotherがないならnullにする
							socks[fd] = null;
						}
					}
				}
			}
			try{
				//* キックの内容を変更
				synchronized(req){
					req.waken = true;
					req.requesting = false;
					req.notify();
				}
			}catch(Exception e){
			}

		}

		/** コマンドに応じた要求中requesterの検索 */
		Requester findRequestingRequester(int cmd,int fd)
		{
			Requester req = null;
			synchronized(socks)
			{
				try{
					SocketRequester sreq = null;
					switch(cmd){
						//* 読み込み系は読み込み要求のrequesterを待っている
						case CMD_READUDP:
						case CMD_READ:
							//* まずは既存rの処理を開始
							sreq = (SocketRequester)socks[fd];
							// A socket has an input and an output requester linked as brothers. A
							// read reply goes to whichever one is the input side and is waiting,
							// and it returns null if that requester is not waiting.
							synchronized(sreq){
								//* 読み込みが受け付け可能かどうかを判別
								if( sreq.input == true ){
									if( sreq.requesting == true ){
										req = sreq;
									}
									break;
								}
							}
							sreq = sreq.brother;
							synchronized(sreq){
								//* 読み込みが受け付け可能かどうかを判別
								if( sreq.input == true && sreq.requesting == true){
									req = sreq;
								}
							}
							break;
						//* 書き込み系は書き込み要求のrequesterを待っている
						case CMD_WRITEUDP:
						case CMD_WRITE:
							//* まずは既存rの処理を開始
							sreq = (SocketRequester) socks[fd];
							synchronized(sreq){
								if( sreq.input == false ){
									if( sreq.requesting == true ){
										req = sreq;
									}
									break;
								}
							}
							//* フリップ・フロップ
							sreq = sreq.brother;
							synchronized(sreq){
								if( (sreq.input == false )&& sreq.requesting == true){
									req = sreq;
								}
							}
							break;
						default:
							req = socks[fd];
							break;
					}
				}catch(Exception e){
				}
			}
			return req;
		}

		/**
		* requesterの登録,送信
		* @param req
		* @param len
		*/
		public int register(Requester req,int len) throws IOException
		{
			int ret = -1;
			//* don't know requester
			if(req == null){
				return ret;
			}
			//* mark requester as requesting
			synchronized(req){
				req.requesting = true;
			}
			synchronized(socks){
				// The frame is sent and the requester is registered under the `socks` lock. waken
				// is cleared before the wait so that a reply arriving before the wait is not lost.
				writeSerial(req.buf, len);
				//* reset previous instruct
				req.waken = false;
				//* instruct recieve
				notified = true;
				//* waken
				socks.notify();
				//* requester の登録 データが無ければ登録する
				if(socks[req.fd] == null ){
					socks[req.fd]= req;
				}
			}
			synchronized(req){
				//* wait for response unless already woken
				if(!req.waken){
					try{
						req.wait();
					}catch(Exception e){
						throw (new IOException("requester wait fail"));
					}
				}
				//* unregister request
				req.requesting = false; // release request
			}
			ret = req.ret;
			return ret;
		}
	}

	/** サスペンドするときのために立ちあげるスレッド */
	static class Terminator extends Thread
	{
		public void run()
		{
			try{
				// Runs for the life of the process. Each application id returned by getExitAppID
				// has its sockets released.
				for(;;){
					int id = getExitAppID();
					freeByID(id);
				}
			}catch(Exception e){
				System.out.println("Terminator:"+e);
			}
		}
	};
	
	static class Waiter
	{
		boolean aheadok = false;
		Waiter(){}
	};

	//******** static
	/** Make data request */
	static int makeData(byte[] dst,int type,int fd,int PSD,int dlen,byte[] data,int doff,byte[] more,int moff )
	{
		int len = 0;
		switch(type)
		{
		case CMD_CONNECT:
			len = 2*4 + dlen; // fd, PSD & port/address
			break;
		case CMD_DEBUG: // debug command
			len = dlen;
			break;
		case CMD_CLOSE: // close command
			len = 2*4; /* fdとPSDまで */
			break;
		case CMD_GETIP:
			len = 2*4 + dlen;
			break;
		case CMD_WRITEUDP:
			// Datagrams larger than one packet are rejected with -1 rather than split, because a
			// datagram cannot be cut across frames.
			if( dlen > PACKET_DATA_SIZE ){
				return -1;
			}
			// Datagram frame length is 12 bytes of fd, PSD and dlen, plus 6 bytes of address, plus
			// the payload. For 100 bytes this gives 118.
			len = (2+1)*4 + 6 + dlen; // fd, PSD, dlen, ip & port
			break;
		case CMD_LISTEN:
			len = 4 + 2; // fd & port(2byte)
			break;
		case CMD_ACCEPT:
			len = (2 + 1)*4; // fd, PSD & new fd
			break;
		default:
			if( dlen > PACKET_DATA_SIZE ){
				dlen = PACKET_DATA_SIZE;
			}
			len = (2 + 1)*4 + dlen;
			break;
		}
		//* create instruction header
		int pos = 0;
			//	0-3;
			dst[pos++] = (byte)((type>>>24) & 0xff);
			dst[pos++] = (byte)((type>>>16) & 0xff);
			dst[pos++] = (byte)((type>>>8) & 0xff);
			dst[pos++] = (byte)(type & 0xff);
			//	4-7
			dst[pos++] = (byte)((len>>>24) & 0xff);
			dst[pos++] = (byte)((len>>>16) & 0xff);
			dst[pos++] = (byte)((len>>>8) & 0xff);
			dst[pos++] = (byte)(len & 0xff);
			// A debug frame has only type and length. The caller has already placed the text at
			// offset 8, so the returned value is the payload length, not the end position.
			if(type==CMD_DEBUG){
				return len;
			}
			//	8-11
			dst[pos++] = (byte)((fd>>>24) & 0xff);
			dst[pos++] = (byte)((fd>>>16) & 0xff);
			dst[pos++] = (byte)((fd>>>8) & 0xff);
			dst[pos++] = (byte)(fd & 0xff);
			if(type==CMD_LISTEN){
				dst[pos++] = (byte)(data[0]);
				dst[pos++] = (byte)(data[1]);
				return pos;
			}
			//	12-15
			dst[pos++] = (byte)((PSD>>>24) & 0xff);
			dst[pos++] = (byte)((PSD>>>16) & 0xff);
			dst[pos++] = (byte)((PSD>>>8) & 0xff);
			dst[pos++] = (byte)(PSD & 0xff);
			if(type==CMD_ACCEPT){
				dst[pos++] = (byte)(data[0]); // new fd(4byte)
				dst[pos++] = (byte)(data[1]); // new fd(4byte)
				dst[pos++] = (byte)(data[2]); // new fd(4byte)
				dst[pos++] = (byte)(data[3]); // new fd(4byte)
				return pos;
			}
			switch(type){
			case CMD_READ:
			case CMD_WRITE:
			case CMD_READUDP:
			case CMD_WRITEUDP:
				//	16-19
				dst[pos++] = (byte)((dlen>>>24) & 0xff);
				dst[pos++] = (byte)((dlen>>>16) & 0xff);
				dst[pos++] = (byte)((dlen>>>8) & 0xff);
				dst[pos++] = (byte)(dlen & 0xff);
				if(type==CMD_WRITEUDP){
					// The 6-byte ip/port header is in `data` and the payload in `more`. Widening
					// dlen makes the copy below take the header from `data` first and the rest
					// from `more`.
					dlen+=4+2; // ip port 4+2
				}
				if(type==CMD_READ || type==CMD_READUDP){
					return pos;
				}
				break;
			case CMD_CLOSE:
				return pos;
			default:
				break;
		}
		//* set indication data
		//* traffic limiter
		int copylen = dlen;
		// The first copy is clipped to what `data` holds past doff. The remainder, if any, must
		// come from `more`, so `more` must be non-null whenever dlen exceeds `data`'s tail.
		int space=data.length-doff;
		if(copylen>space){
			copylen = space;
		}
		System.arraycopy(data,doff, dst,pos,copylen);
		pos+=copylen;
		//* rest of the data from the second buffer
		dlen-=copylen;
		if(dlen>0){
			System.arraycopy(more, moff, dst, pos,dlen);
			pos+=dlen;
		}
		return pos;

	}
		/**
		* 未使用のrequesterを検索する
		* @return
		*		current free requester index
		*/
		static private int allocRequester(boolean getip, boolean stream, String host, short port)
			throws IOException
		{
			// Slot allocation and the use count share the `sockets` lock. The first allocation
			// opens the serial port and starts the watcher before the slot is filled.
			synchronized(sockets){
				if(refcnt >= MAXSOCKET){
					throw new IOException("too many socket create");
				}
				//* 使用中かどうかをスキャンする
				if(refcnt == 0 ){
					openSerial();
				}

			int i = 0;
			//* サーバのリクエスト空きテーブルを検索
			for( i=0;i<MAXSOCKET && sockets[i] != null;i++){
			}
				Requester req=null;
				if(getip){
					req = new Requester(host,i);
				}else{
					req = new SocketRequester(stream,host,port,i);
				}
				sockets[i] = req;
				req.appID=0;
				refcnt++;
				return i;
			}
		}
		

	static synchronized native int getExitAppID();
	static native int nativeSerialOpen(int flags,String device )throws IOException;
	static native void nativeSerialClose(int fd)throws IOException;
	static native int nativeSerialWrite(int fd,byte[] data, int len)throws IOException;

};
