/* Stands in for the business server's timed device commands, as the timing screens send them:
 *  - AEA0 with an execute time ("exeTime", yyyyMMddHHmmss) or a delay ("duration", seconds; "0"
 *    runs at once): kept in Orders until its time, then run on the device (AEB0; AEB2 for an
 *    unknown or powerless device or a time that is none). An AEA0 with neither is a plain
 *    device command, not this module's;
 *  - D8A0 "return":"CMDList": the device's waiting orders;
 *  - ABA0: drops the device's orders from "afterTime" to "beforeTime" (ABB0; ABB2 when none).
 * A timer runs the orders whose time has come, every second. */
package standin;

import com.alibaba.fastjson.JSONObject;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public class TimingModule implements StandInModule {

	@Override
	public void register(StandInServer server) {
		final State state = server.getState();
		server.onCommand("AEA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				return timedCommand(command, state);
			}
		});
		server.onCommand("D8A0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				if (!"CMDList".equals(command.getString("return"))) {
					return null;
				}
				String devID = command.getString("devID");
				if (devID == null || !state.devices.containsKey(devID)) {
					return StandInServer.answer("D8B2", "没有该设备");
				}
				JSONObject info = new JSONObject(true);
				info.put("CMDList", state.part(Orders.class).json(devID));
				JSONObject answer = StandInServer.answer("D8B0", "ok");
				answer.put("devID", devID);
				answer.put("devCurrInfo", info);
				return answer;
			}
		});
		server.onCommand("ABA0", new CommandHandler() {
			@Override
			public JSONObject handle(JSONObject command, State state) {
				String devID = command.getString("devID");
				String first = command.getString("afterTime");
				String last = command.getString("beforeTime");
				if (devID == null || first == null || last == null) {
					return StandInServer.answer("ABB2", "缺少设备或时间");
				}
				int count = state.part(Orders.class).cancel(devID, first, last);
				return count > 0 ? StandInServer.answer("ABB0", "已取消" + count + "条定时")
						: StandInServer.answer("ABB2", "没有可取消的定时");
			}
		});

		ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread thread = new Thread(r, "stand-in orders");
				thread.setDaemon(true);
				return thread;
			}
		});
		timer.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				synchronized (state) {
					state.part(Orders.class).runDue(state, System.currentTimeMillis());
				}
			}
		}, 1, 1, TimeUnit.SECONDS);
	}

	static JSONObject timedCommand(JSONObject command, State state) {
		String exeTime = command.getString("exeTime");
		String duration = command.getString("duration");
		boolean hasTime = exeTime != null && !exeTime.isEmpty();
		if (!hasTime && (duration == null || duration.isEmpty())) {
			return null;
		}
		State.Device device = state.devices.get(command.getString("devID"));
		if (device == null) {
			return StandInServer.answer("AEB2", "没有该设备");
		}
		if (DevicePlay.OFFLINE.equals(device.DevStatus)) {
			return DeviceModule.orderAnswer("AEB2", device, "设备不在线");
		}
		long now = System.currentTimeMillis();
		long when;
		if (hasTime) {
			when = Orders.parse(exeTime);
		} else {
			try {
				when = now + Long.parseLong(duration.trim()) * 1000;
			} catch (NumberFormatException e) {
				when = -1;
			}
		}
		if (when < 0) {
			return DeviceModule.orderAnswer("AEB2", device, "执行时间有误");
		}
		Orders.Order order = new Orders.Order();
		order.devID = device.devID;
		order.inst = command.getString("inst") == null ? "" : command.getString("inst");
		order.actionID = command.getString("actionID") == null ? "" : command.getString("actionID");
		if (order.actionID.isEmpty() && !order.inst.isEmpty() && !"KG".equals(device.bigType)) {
			order.actionID = "6";
		}
		order.duration = hasTime ? "" : duration;
		order.sender = command.getString("sender");
		order.when = when;
		Orders orders = state.part(Orders.class);
		orders.add(order);
		orders.runDue(state, now);
		return DeviceModule.orderAnswer("AEB0", device, when <= now ? "指令已执行" : "定时已设置");
	}
}
