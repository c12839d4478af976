package com.dravalor.jpos.request;

/**
 * The reader of the shared link as UPlusVAN names it: one shared link serves both.
 */
public class BlockingReadBleICR extends BlockingReadICR {

	public BlockingReadBleICR(int timeout) {
		super(timeout);
	}
}
