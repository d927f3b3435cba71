/*
 * Sends one tracking string to the server host and port held by the DataService: it connects with
 * timeout 5000, sends, reads one reply and closes. It logs any reply other than "ok" or empty, and
 * returns without sending if the connect fails.
 */
package com.cyratia.service;

import net.TrackingClient;
import task.BackgroundTask;

class SendTrackingDataTask extends BackgroundTask {
    SendTrackingDataTask(DataService _service, String _data) {
        service = _service;
        data = _data;
    }

    @Override
    public void doWork() {
        String res;
        TrackingClient client = new TrackingClient();
        client.setTimeout(5000);
	    if (!client.connect(service.serverHost, service.serverPort))
	    	return;
        client.send(data);
        res = client.receive();
        if (!res.equals("ok") && !res.equals(""))
            service.logDebug("send_tracking_data: " + res);
        client.close();
    }

    final DataService service;
    final String data;
}
