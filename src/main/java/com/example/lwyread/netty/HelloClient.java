/*
 * Holds one TCP push connection: run builds a JSON hello from the stored user id and token,
 * connects with Netty to the server host and the push port read from app settings, sends the hello
 * as one line, then forwards every incoming UTF-8 line to the Handler until the channel closes.
 */
package com.example.lwyread.netty;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;

import com.example.lwyread.Global;
import com.example.lwyread.MyApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.Charset;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.LineBasedFrameDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.handler.codec.string.StringEncoder;

/**
 * 推送客户端: 连接服务器的推送端口(app配置的 PushPort 项, 默认 8081), 报上登录用户的 Id 和 Token,
 * 之后把收到的每一行 JSON 作为 msg.obj 交给 handler
 */
public class HelloClient {
    private final Handler mHandler;

    public HelloClient(Handler handler) {
        mHandler = handler;
    }

    /**
     * 连接并阻塞到连接关闭
     */
    public void run() throws InterruptedException, IOException {
        Context context = MyApplication.getGlobalContext();
        String host = Uri.parse(Global.getServer(context)).getHost();
        int port = Global.getmIniApp(context).getInt("PushPort", 8081);
        SharedPreferences user = Global.getmIniUser(context);
        String hello;
        try {
            // The hello looks like {"id":5,"token":"..."}; a missing Id gives -1 and a missing
            // Token an empty string, and JSONException is rethrown as IOException to fit the
            // signature.
            hello = new JSONObject().put("id", user.getInt("Id", -1)).put("token", user.getString("Token", "")).toString();
        } catch (JSONException e) {
            throw new IOException(e);
        }
        // A single event-loop thread serves the one channel; shutting it down in finally frees it
        // on success and failure alike.
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(new ChannelInitializer<SocketChannel>() {
                        @Override
                        protected void initChannel(SocketChannel ch) {
                            // The frame decoder comes first so later stages see whole lines
                            // without their line end; a line longer than 8192 bytes is rejected by
                            // the decoder.
                            ch.pipeline().addLast(new LineBasedFrameDecoder(8192),
                                    new StringDecoder(Charset.forName("UTF-8")),
                                    new StringEncoder(Charset.forName("UTF-8")),
                                    new SimpleChannelInboundHandler<String>() {
                                        @Override
                                        protected void channelRead0(ChannelHandlerContext ctx, String msg) {
                                            // Runs on the Netty thread; the Handler carries the
                                            // line, as Message.obj with what 0, onto its own
                                            // Looper thread.
                                            mHandler.sendMessage(mHandler.obtainMessage(0, msg));
                                        }
                                    });
                        }
                    });
            // sync makes a failed connect throw here; closeFuture().sync() then blocks the caller
            // until the channel closes, so run blocks for the connection's whole life.
            Channel channel = bootstrap.connect(host, port).sync().channel();
            channel.writeAndFlush(hello + "\n");
            channel.closeFuture().sync();
        } finally {
            group.shutdownGracefully();
        }
    }
}
