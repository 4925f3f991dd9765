/*
 * Mutable bag of scan counters (success, fail, retry, timeout, skip, totals, progress), timing and
 * sizing settings, two status texts and an error code. Values are read and written through getters
 * and setters and zeroed in bulk by reset. No method derives one value from another: setting
 * totalCount or successCount does not change progress, for example. successCount, maxThreads,
 * batchSize and mode can be set but have no getters, so they are visible only to code in this
 * class.
 */
package unnamed;

public class ScanStats {

	/**
	 * All int fields start at 0 and both strings at null until set.
	 */
	private int scanInterval;
	private int level;
	public int getLevel() {
		return level;
	}
	/**
	 * Stores any int unchecked, including negatives.
	 */
	public void setLevel(int level) {
		this.level = level;
	}
	private int failCount;
	private int totalCount;
	/**
	 * Stored exactly as given; nothing limits it to a range such as 0 to 100.
	 */
	private int progress;
	private int successCount;
	private int retryCount;
	private int timeoutCount;
	private int skipCount;
	private int startDelay;
	/**
	 * Separate from totalCount and, unlike it, keeps its value through reset.
	 */
	private int total;
	private String lastMessage;
    private int maxThreads;
    private int flag;
    private int batchSize;
    private int queueSize;
    private int bufferSize;
    private int cacheSize;
    private String statusText;
    private int pollInterval;
    private int waitTime;
    private int retryLimit;
    /**
     * 0 is both the starting value and the value left by reset, so a cleared error cannot be told
     * apart from one that was never set.
     */
    private int errorCode;
    private int stage;
    private int mode;

	public void setLastMessage(String lastMessage) {
		this.lastMessage = lastMessage;
	}

	public void setScanInterval(int scanInterval) {
		this.scanInterval = scanInterval;
	}

	public int getScanInterval() {
		return scanInterval;
	}

	public int getFlag() {
		return flag;
	}

	public int getFailCount() {
		return failCount;
	}

	public void setFailCount(int failCount) {
		this.failCount = failCount;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public void setSuccessCount(int successCount) {
		this.successCount = successCount;
	}

	public int getRetryCount() {
		return retryCount;
	}

	public void setRetryCount(int retryCount) {
		this.retryCount = retryCount;
	}

	public int getTimeoutCount() {
		return timeoutCount;
	}

	public void setTimeoutCount(int timeoutCount) {
		this.timeoutCount = timeoutCount;
	}

	public int getSkipCount() {
		return skipCount;
	}

	public void setSkipCount(int skipCount) {
		this.skipCount = skipCount;
	}

	public int getStartDelay() {
		return startDelay;
	}

	public void setStartDelay(int startDelay) {
		this.startDelay = startDelay;
	}

	public int getTotal() {
		return total;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public String getLastMessage() {
		return lastMessage;
	}

    public void setMaxThreads(int maxThreads) {
        this.maxThreads = maxThreads;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setBatchSize(int batchSize) {
        this.batchSize = batchSize;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int queueSize) {
        this.queueSize = queueSize;
    }

    public int getBufferSize() {
        return bufferSize;
    }

    public void setBufferSize(int bufferSize) {
        this.bufferSize = bufferSize;
    }

    public int getCacheSize() {
        return cacheSize;
    }

    public void setCacheSize(int cacheSize) {
        this.cacheSize = cacheSize;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public int getPollInterval() {
        return pollInterval;
    }

    public void setPollInterval(int pollInterval) {
        this.pollInterval = pollInterval;
    }

    public int getWaitTime() {
        return waitTime;
    }

    public void setWaitTime(int waitTime) {
        this.waitTime = waitTime;
    }

    public int getRetryLimit() {
        return retryLimit;
    }

    public void setRetryLimit(int retryLimit) {
        this.retryLimit = retryLimit;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getStage() {
        return stage;
    }

    public void setStage(int stage) {
        this.stage = stage;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    // Clears the counters; skipCount, total and the texts are kept
    public void reset(ScanStats stats) {
		// Every assignment goes through the parameter, not this: a.reset(b) clears b and leaves a
		// unchanged, and passing null throws NullPointerException here.
		stats.successCount = 0;
		stats.failCount = 0;
		stats.totalCount = 0;
		stats.progress = 0;
		stats.retryCount = 0;
		stats.timeoutCount = 0;
		// Settings such as level, scanInterval, startDelay, maxThreads, pollInterval and mode are
		// zeroed too, not only the counters.
		stats.level = 0;
		stats.scanInterval = 0;
		stats.startDelay = 0;
        stats.maxThreads = 0;
        stats.flag = 0;
        stats.batchSize = 0;
        stats.queueSize = 0;
        stats.bufferSize = 0;
        stats.cacheSize = 0;
        stats.pollInterval = 0;
        stats.waitTime = 0;
        stats.retryLimit = 0;
        stats.errorCode = 0;
        stats.stage = 0;
        stats.mode = 0;
	}
}
