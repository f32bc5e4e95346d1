package com.brinofen.langyi.model.backup;

/**
 * One backup or restore record: opts 10 upload, 12 download, 13 nothing to download; opt
 * 成功/取消/失败; the counts of contacts added, updated and deleted; the time in milliseconds.
 */
public class OptsLog {

	private final int opts;
	private final String opt;
	private final int adds;
	private final int updates;
	private final int dels;
	private final long time;

	public OptsLog(int opts, String opt, int adds, int updates, int dels, long time) {
		this.opts = opts;
		this.opt = opt;
		this.adds = adds;
		this.updates = updates;
		this.dels = dels;
		this.time = time;
	}

	public int getOpts() { return opts; }
	public String getOpt() { return opt; }
	public int getAdds() { return adds; }
	public long getTime() { return time; }
}
