var Zq={rv:function(a){a.reverse()},
sp:function(a,b){a.splice(0,b)}};
var x=1;
Ab=function(a){a=a.split("");f(a.length);Zq.rv(a,1);Zq.sp(a,2);return a.join("")};
z.set("alr","yes");c&&(c=Ab(decodeURIComponent(c)),z.set(b,encodeURIComponent(c)));}
