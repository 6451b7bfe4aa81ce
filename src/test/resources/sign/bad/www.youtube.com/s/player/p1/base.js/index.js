var Zq={rv:function(a){a.reverse()}};
z.set("cpn","x");
